/*
 * Reads the result of an asynchronously executed script from the session driver. The wait limit is
 * taken from the "scriptTimeout" JSON parameter.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Map;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.Session;

public class GetAsyncScriptExecutionResult extends WebDriverHandler<Object> implements JsonParametersAware {
    private volatile long scriptTimeout;

    public GetAsyncScriptExecutionResult(Session session) {
        super(session);
    }

    @Override
    public void setJsonParameters(Map<String, Object> allParameters) throws Exception {
        // The value must be a Long. An Integer throws ClassCastException, and a missing key throws
        // NullPointerException when it is unboxed into the long field.
        scriptTimeout = (Long)allParameters.get("scriptTimeout");
    }

    @Override
    public Object call() throws Exception {
        // Uses getDriver, not the unwrapped driver, and casts it to JavascriptExecutor.
        return ((JavascriptExecutor) getDriver()).getAsyncScriptExecutionResult(scriptTimeout);
    }

    @Override
    public String toString() {
        return "[get async script results]";
    }
}
