/*
 * Sets a named option on the session driver's manage() interface. The name and value come from the
 * JSON parameters.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Map;

import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.Session;

public class SetOption extends WebDriverHandler<Void> implements JsonParametersAware {

    private String name;
    private String value;

    public SetOption(Session session) {
        super(session);
    }

    @Override
    public void setJsonParameters(Map<String, Object> allParameters) throws Exception {
        name = (String)allParameters.get("name");
        value = (String)allParameters.get("value");
    }

    @Override
    public Void call() throws Exception {
        // Values are used unchecked. A missing key passes null to set, and non-String values fail
        // earlier with ClassCastException.
        getDriver().manage().set(name, value);

        return null;
    }
}
