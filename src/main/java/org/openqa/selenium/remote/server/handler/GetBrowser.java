/*
 * Opens a URL with a requested browser type on the session driver. Both values come from the JSON
 * parameters.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Map;

import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.Session;

public class GetBrowser extends WebDriverHandler<Void> implements JsonParametersAware {

    private volatile String url;
    private volatile String browserType;

    public GetBrowser(Session session) {
        super(session);
    }

    @Override
    public void setJsonParameters(Map<String, Object> allParameters) throws Exception {
        url = (String)allParameters.get("url");
        browserType = (String)allParameters.get("browserType");
    }

    @Override
    public Void call() throws Exception {
        // Either value is null if its key was missing or setJsonParameters never ran. Both go to
        // the two-argument get unchanged.
        getDriver().get(url, browserType);
        return null;
    }

    @Override
    public String toString() {
        // Null values print as "null".
        return "[open url: " + url + "; browserType: " + browserType + "]";
    }
}
