package org.openqa.selenium.remote.server.handler;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.server.Session;

public interface WindowHandler {

    /**
     * For IE and HtmlUnit, order is kept in a session capability; other drivers' sets are cast
     * directly and must already be LinkedHashSets.
     */
    default LinkedHashSet<String> getOrderedWindowHandles(Session session, WebDriver driver) {
        if (driver instanceof InternetExplorerDriver || driver instanceof HtmlUnitDriver) {
            DesiredCapabilities capabilities = (DesiredCapabilities) session.getCapabilities();
            LinkedHashSet<String> windowHandlers = (LinkedHashSet<String>) capabilities.getCapability("extra.windows.handles");
            if (windowHandlers == null) {
                windowHandlers = new LinkedHashSet<>();
            }

            // 'extra.windows.handles' keeps the open window handles in the order they were first seen
            Set<String> driverHandlers = driver.getWindowHandles();

            // Closed handles are dropped before addAll, so surviving handles keep their position
            // and new ones are appended; stored [A,B,C] with open {C,D} becomes [C,D].
            Iterator<String> iter = windowHandlers.iterator();
            while (iter.hasNext()) {
                String h = iter.next();
                if (!driverHandlers.contains(h)) {
                    // this window handle is closed
                    iter.remove();
                }
            }
            windowHandlers.addAll(driverHandlers);
            capabilities.setCapability("extra.windows.handles", windowHandlers);
            // A copy is returned so callers cannot alter the stored set.
            return new LinkedHashSet<>(windowHandlers);
        } else {
            return (LinkedHashSet<String>)driver.getWindowHandles();
        }
    }
}
