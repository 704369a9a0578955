/*
 * Switches the session to another driver, named by the "driver" JSON parameter.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Map;

import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.Session;

public class SwitchDriver extends WebDriverHandler<Void> implements JsonParametersAware {

    private volatile String driver;

    public SwitchDriver(Session session) {
        super(session);
    }

    @Override
    public Void call() throws Exception {
        // The field is null until setJsonParameters runs, so parameters must be set before call.
        getDriver().switchDriver(driver);
        return null;
    }

    @Override
    public void setJsonParameters(Map<String, Object> allParameters) throws Exception {
        driver = (String) allParameters.get("driver");
    }

    @Override
    public String toString() {
        // Shows the requested driver name, or null if none was set.
        return "SwitchDriver{" +
                "driver='" + driver + '\'' +
                '}';
    }
}
