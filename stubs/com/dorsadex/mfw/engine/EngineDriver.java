// Plain stand-in for the vendor's automation engine, which can't be had: a driver on in-memory
// state with only the members the engine's handlers call. Every other member throws
// UnsupportedOperationException. Scripts run in HtmlUnit's JavaScript engine.
package com.dorsadex.mfw.engine;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.sourceforge.htmlunit.corejs.javascript.BaseFunction;
import net.sourceforge.htmlunit.corejs.javascript.Context;
import net.sourceforge.htmlunit.corejs.javascript.Scriptable;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.logging.Logs;

/**
 * Each driver the engine switches to has its own windows: every page opened in a browser type
 * gets a new window, and the windows match a selector found in their URL or browser type.
 */
public class EngineDriver implements WebDriver, JavascriptExecutor {
    private final Map<String, Window> windows = new LinkedHashMap<>();
    private final Map<String, String> currentWindows = new HashMap<>();
    private final Deque<String> previousDrivers = new ArrayDeque<>();
    private final Map<String, String> options = new LinkedHashMap<>();
    private final Map<String, Element> elements = new HashMap<>();
    private String driver = "default";
    private Element focused;
    private CompletableFuture<Object> asyncResult;

    private static final class Window {
        private final String driver;
        private final String browserType;
        private String url;

        private Window(String driver, String browserType, String url) {
            this.driver = driver;
            this.browserType = browserType;
            this.url = url;
        }
    }

    @Override
    public void get(String url) {
        Window window = windows.get(getWindowHandle());
        if (window == null) {
            get(url, null);
        } else {
            window.url = url;
        }
    }

    @Override
    public void get(String url, String browserType) {
        String handle = "window-" + (windows.size() + 1);
        windows.put(handle, new Window(driver, browserType, url));
        currentWindows.put(driver, handle);
    }

    @Override
    public String getCurrentUrl() {
        Window window = windows.get(getWindowHandle());
        return window == null ? null : window.url;
    }

    @Override
    public Set<String> getWindowHandles() {
        return getWindowHandles(null);
    }

    @Override
    public Set<String> getWindowHandles(String selector) {
        Set<String> handles = new LinkedHashSet<>();
        windows.forEach((handle, window) -> {
            if (window.driver.equals(driver) && (selector == null || window.url.contains(selector)
                    || selector.equals(window.browserType))) {
                handles.add(handle);
            }
        });
        return handles;
    }

    @Override
    public String getWindowHandle() {
        return currentWindows.get(driver);
    }

    @Override
    public void switchDriver(String driver) {
        previousDrivers.push(this.driver);
        this.driver = driver;
    }

    @Override
    public void switchToPreviousDriver() {
        if (previousDrivers.isEmpty()) {
            throw new WebDriverException("No driver to switch back to from " + driver);
        }
        driver = previousDrivers.pop();
    }

    @Override
    public WebElement findElement(By by) {
        // Here a lookup never fails. The first lookup of a locator's text creates an element, and
        // later lookups of the same text return that element. Selenium's WebDriver contract
        // instead has findElement throw NoSuchElementException when nothing matches.
        return elements.computeIfAbsent(by.toString(), Element::new);
    }

    /**
     * Runs the script as the body of a function whose last argument is the callback; the value it
     * is called with is the result.
     */
    @Override
    public Object executeAsyncScript(String script, Object... args) {
        asyncResult = new CompletableFuture<>();
        Context context = Context.enter();
        try {
            Scriptable scope = context.initStandardObjects();
            Object[] jsArgs = new Object[args.length + 1];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            CompletableFuture<Object> result = asyncResult;
            jsArgs[args.length] = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] values) {
                    result.complete(values.length == 0 ? null : Context.jsToJava(values[0], Object.class));
                    return null;
                }
            };
            context.compileFunction(scope, "function() {" + script + "}", "script", 1, null)
                    .call(context, scope, scope, jsArgs);
            return null;
        } finally {
            Context.exit();
        }
    }

    @Override
    public Object getAsyncScriptExecutionResult(long scriptTimeout) {
        if (asyncResult == null) {
            throw new WebDriverException("No async script was executed");
        }
        try {
            return asyncResult.get(scriptTimeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new WebDriverException("No async script result within " + scriptTimeout + " ms", e);
        }
    }

    @Override
    public Options manage() {
        return new EngineOptions();
    }

    @Override
    public String toString() {
        return "EngineDriver{driver=" + driver + ", window=" + getWindowHandle() + ", options=" + options
                + ", focused=" + focused + "}";
    }

    @Override public Object executeScript(String script, Object... args) { throw unsupported(); }
    @Override public String getTitle() { throw unsupported(); }
    @Override public List<WebElement> findElements(By by) { throw unsupported(); }
    @Override public String getPageSource() { throw unsupported(); }
    @Override public void close() { throw unsupported(); }
    @Override public void quit() { throw unsupported(); }
    @Override public TargetLocator switchTo() { throw unsupported(); }
    @Override public Navigation navigate() { throw unsupported(); }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not part of the engine stand-in");
    }

    private class EngineOptions implements Options {
        @Override
        public void set(String name, String value) {
            options.put(name, value);
        }

        @Override public void addCookie(Cookie cookie) { throw unsupported(); }
        @Override public void deleteCookieNamed(String name) { throw unsupported(); }
        @Override public void deleteCookie(Cookie cookie) { throw unsupported(); }
        @Override public void deleteAllCookies() { throw unsupported(); }
        @Override public Set<Cookie> getCookies() { throw unsupported(); }
        @Override public Cookie getCookieNamed(String name) { throw unsupported(); }
        @Override public Timeouts timeouts() { throw unsupported(); }
        @Override public ImeHandler ime() { throw unsupported(); }
        @Override public WebDriver.Window window() { throw unsupported(); }
        @Override public Logs logs() { throw unsupported(); }
    }

    /**
     * An element the engine found: it takes the focus when it is focused, typed into or clicked.
     */
    private class Element implements WebElement {
        private final String locator;
        private final StringBuilder text = new StringBuilder();
        private int clicks;

        private Element(String locator) {
            this.locator = locator;
        }

        @Override
        public Boolean focus() {
            focused = this;
            return true;
        }

        @Override
        public void sendKeys(CharSequence... keysToSend) {
            focus();
            for (CharSequence keys : keysToSend) {
                text.append(keys);
            }
        }

        @Override
        public void click() {
            focus();
            clicks++;
        }

        @Override
        public String toString() {
            return "Element{" + locator + ", text=" + text + ", clicks=" + clicks + "}";
        }

        @Override public String getText() { throw unsupported(); }
        @Override public void submit() { throw unsupported(); }
        @Override public void clear() { throw unsupported(); }
        @Override public String getTagName() { throw unsupported(); }
        @Override public String getAttribute(String name) { throw unsupported(); }
        @Override public boolean isSelected() { throw unsupported(); }
        @Override public boolean isEnabled() { throw unsupported(); }
        @Override public List<WebElement> findElements(By by) { throw unsupported(); }
        @Override public WebElement findElement(By by) { throw unsupported(); }
        @Override public boolean isDisplayed() { throw unsupported(); }
        @Override public Point getLocation() { throw unsupported(); }
        @Override public Dimension getSize() { throw unsupported(); }
        @Override public Rectangle getRect() { throw unsupported(); }
        @Override public String getCssValue(String propertyName) { throw unsupported(); }
        @Override public <X> X getScreenshotAs(OutputType<X> target) { throw unsupported(); }
    }
}
