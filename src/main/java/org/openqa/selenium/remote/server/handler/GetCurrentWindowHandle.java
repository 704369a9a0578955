/*
 * Returns the session driver's current window handle. For IE and HtmlUnit it first brings the
 * per-session ordered handle set up to date.
 */
package org.openqa.selenium.remote.server.handler;

import org.openqa.selenium.remote.server.Session;

public class GetCurrentWindowHandle extends WebDriverHandler<String> implements WindowHandler {

    public GetCurrentWindowHandle(Session session) {
        super(session);
    }

    @Override
    public String call() throws Exception {
        // refreshes the stored window handles for IE and HtmlUnit
        getOrderedWindowHandles(getSession(), getUnwrappedDriver());
        // The ordered set computed above is discarded. The handle comes from the wrapped driver,
        // not from that set.
        return getDriver().getWindowHandle();
    }

    @Override
    public String toString() {
        return "[get current window handle]";
    }

}
