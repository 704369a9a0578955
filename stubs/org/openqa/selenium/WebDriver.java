// Stand-in for the automation vendor's changed selenium-api WebDriver, which can't be had: it
// declares every member of selenium-api 3.5.3's WebDriver and the ones the vendor added, and
// replaces that type because the project's jar comes first on the classpath.
package org.openqa.selenium;

import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.logging.Logs;

public interface WebDriver extends SearchContext {
  void get(String url);

  /** Added: opens the URL in a browser of the given type. */
  void get(String url, String browserType);

  String getCurrentUrl();

  String getTitle();

  List<WebElement> findElements(By by);

  WebElement findElement(By by);

  String getPageSource();

  void close();

  void quit();

  Set<String> getWindowHandles();

  /** Added: the handles of the windows that match the selector. */
  Set<String> getWindowHandles(String selector);

  String getWindowHandle();

  /** Added: makes the named driver the one that takes the commands. */
  void switchDriver(String driver);

  /** Added: returns to the driver that took the commands before the last switchDriver. */
  void switchToPreviousDriver();

  TargetLocator switchTo();

  Navigation navigate();

  Options manage();

  interface Options {
    void addCookie(Cookie cookie);

    void deleteCookieNamed(String name);

    void deleteCookie(Cookie cookie);

    void deleteAllCookies();

    Set<Cookie> getCookies();

    Cookie getCookieNamed(String name);

    Timeouts timeouts();

    ImeHandler ime();

    Window window();

    Logs logs();

    /** Added: sets a named option of the driver. */
    void set(String name, String value);
  }

  interface Timeouts {
    Timeouts implicitlyWait(long time, TimeUnit unit);

    Timeouts setScriptTimeout(long time, TimeUnit unit);

    Timeouts pageLoadTimeout(long time, TimeUnit unit);
  }

  interface TargetLocator {
    WebDriver frame(int index);

    WebDriver frame(String nameOrId);

    WebDriver frame(WebElement frameElement);

    WebDriver parentFrame();

    WebDriver window(String nameOrHandle);

    WebDriver defaultContent();

    WebElement activeElement();

    Alert alert();
  }

  interface Navigation {
    void back();

    void forward();

    void to(String url);

    void to(URL url);

    void refresh();
  }

  interface ImeHandler {
    List<String> getAvailableEngines();

    String getActiveEngine();

    boolean isActivated();

    void deactivate();

    void activateEngine(String engine);
  }

  interface Window {
    void setSize(Dimension targetSize);

    void setPosition(Point targetPosition);

    Dimension getSize();

    Point getPosition();

    void maximize();

    void fullscreen();
  }
}
