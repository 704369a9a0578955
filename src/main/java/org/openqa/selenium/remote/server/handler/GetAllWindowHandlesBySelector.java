/*
 * Returns the window handles that the unwrapped driver reports for a selector taken from the JSON
 * parameters. setJsonParameters must run before call.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Map;
import java.util.Set;

import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.Session;

public class GetAllWindowHandlesBySelector extends WebDriverHandler<Set<String>> implements JsonParametersAware {

    private String selector;

    public GetAllWindowHandlesBySelector(Session session) {
        super(session);
    }

    @Override
    public Set<String> call() throws Exception {
        // The selector is passed as it is, including null if it was never set.
        return getUnwrappedDriver().getWindowHandles(selector);
    }

    @Override
    public String toString() {
        return "[get window handles]";
    }

    @Override
    public void setJsonParameters(Map<String, Object> allParameters) throws Exception {
        // A missing "selector" key leaves the field null. A non-String value throws
        // ClassCastException here.
        selector = (String)allParameters.get("selector");
    }
}
