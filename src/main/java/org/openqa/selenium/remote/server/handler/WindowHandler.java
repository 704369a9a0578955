package org.openqa.selenium.remote.server.handler;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.server.Session;

public interface WindowHandler {
    /**
     * 'extra.windows.handles' of each session: the session's own capabilities map is immutable on
     * this host, so the order is kept here for as long as the session lives.
     */
    Map<Session, LinkedHashSet<String>> WINDOW_HANDLES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * For IE and HtmlUnit, order is kept per session; other drivers' sets are cast
     * directly and must already be LinkedHashSets.
     */
    default LinkedHashSet<String> getOrderedWindowHandles(Session session, WebDriver driver) {
        if (driver instanceof InternetExplorerDriver || driver instanceof HtmlUnitDriver) {
            LinkedHashSet<String> windowHandles = WINDOW_HANDLES.get(session);
            if (windowHandles == null) {
                windowHandles = new LinkedHashSet<>();
            }

            // 'extra.windows.handles' keeps the open window handles in the order they were first seen
            Set<String> driverHandles = driver.getWindowHandles();

            // Closed handles are dropped before addAll, so surviving handles keep their position
            // and new ones are appended; stored [A,B,C] with open {C,D} becomes [C,D].
            Iterator<String> iter = windowHandles.iterator();
            while (iter.hasNext()) {
                String handle = iter.next();
                if (!driverHandles.contains(handle)) {
                    // this window handle is closed
                    iter.remove();
                }
            }
            windowHandles.addAll(driverHandles);
            WINDOW_HANDLES.put(session, windowHandles);
            // A copy is returned so callers cannot alter the stored set.
            return new LinkedHashSet<>(windowHandles);
        } else {
            return (LinkedHashSet<String>)driver.getWindowHandles();
        }
    }
}
