/*
 * Clicks the session's target element. For Internet Explorer it first focuses the element with an
 * empty sendKeys and waits before clicking, all while holding SynchUtils' focus lock. Other
 * drivers click directly.
 */
package org.openqa.selenium.remote.server.handler;

import com.dorsadex.common.utils.SynchUtils;

import java.util.concurrent.Callable;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.server.Session;

public class ClickElement extends WebElementHandler<Void> {

    public ClickElement(Session session) {
        super(session);
    }

    @Override
    public Void call() throws Exception {
        WebDriver driver = getUnwrappedDriver();

        // The type check uses the unwrapped driver, so a wrapped IE driver still takes the locked
        // path.
        if (driver instanceof InternetExplorerDriver) {

            // sometimes IE needs time for window activation

            SynchUtils.withFocusLock(new Callable<Void>() {// use lock to prevent possible focus collisions
                @Override
                public Void call() throws Exception {
                    WebElement element = getElement();
                    // focus the element first and wait before clicking it
                    element.sendKeys("");
                    // The half-second pause runs while the focus lock is still held, so other
                    // focus-locked work waits for the click to finish.
                    Thread.sleep(500);
                    element.click();
                    return null;
                }
            });

        } else {
            // No lock and no delay here; the element is looked up and clicked at once.
            getElement().click();
        }

        return null;
    }

    @Override
    public String toString() {
        return String.format("[click: %s]", getElementAsString());
    }
}
