/*
 * Returns the session's window handles via WindowHandler.getOrderedWindowHandles. For IE and
 * HtmlUnit this keeps first-seen order and refreshes the per-session set in WINDOW_HANDLES.
 */
package org.openqa.selenium.remote.server.handler;

import java.util.Set;

import org.openqa.selenium.remote.server.Session;

public class GetAllWindowHandles extends WebDriverHandler<Set<String>> implements WindowHandler {

    public GetAllWindowHandles(Session session) {
        super(session);
    }

    @Override
    public Set<String> call() throws Exception {
        return getOrderedWindowHandles(getSession(), getUnwrappedDriver());
    }

    @Override
    public String toString() {
        return "[get window handles]";
    }

}
