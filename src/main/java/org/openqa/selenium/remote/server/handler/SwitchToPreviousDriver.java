/*
 * Asks the session driver to return to the previously active driver. It takes no parameters and
 * returns null.
 */
package org.openqa.selenium.remote.server.handler;

import org.openqa.selenium.remote.server.Session;

public class SwitchToPreviousDriver extends WebDriverHandler<Void> {

    public SwitchToPreviousDriver(Session session) {
        super(session);
    }

    @Override
    public Void call() throws Exception {
        getDriver().switchToPreviousDriver();
        return null;
    }
}
