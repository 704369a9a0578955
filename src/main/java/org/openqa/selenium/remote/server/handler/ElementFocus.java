/*
 * Focuses the session's target element and returns the Boolean that the element's focus() call
 * gives back.
 */
package org.openqa.selenium.remote.server.handler;

import org.openqa.selenium.remote.server.Session;

public class ElementFocus extends WebElementHandler<Boolean> {

    public ElementFocus(Session session) {
        super(session);
    }

    @Override
    public Boolean call() throws Exception {
        return getElement().focus();
    }

    @Override
    public String toString() {
        return String.format("[focus: %s]", getElementAsString());
    }
}
