/*
 * After a session starts, turns on incognito access for Chrome extensions when the session is
 * backed by a ChromeDriverService and any requested capability set asks for incognito. It reads
 * that request from the payload's chromeOptions args. It then drives the browser to the extensions
 * page, clicks every visible, unselected incognito control and returns to the page it was on.
 */
package org.openqa.selenium.remote.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeginSessionEnableChromeExtensionsAction implements BeginSessionAction {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(BeginSessionEnableChromeExtensionsAction.class);

  private final ActiveSession session;
  private final NewSessionPayload payload;

  public BeginSessionEnableChromeExtensionsAction(ActiveSession session,
      NewSessionPayload payload) {
    this.session = session;
    this.payload = payload;
  }

  @Override
  public void process() {
    WebDriver driver = session.getWrappedDriver();

    if (session instanceof ServicedSession
        && ((ServicedSession) session).getDriverService() instanceof ChromeDriverService
        && isPrivateMode(payload)) {
      enableAllExtensionsAvailableInPrivateMode(driver);
    }
  }

  // True if any requested capability set passes "-incognito" in chromeOptions args.
  private boolean isPrivateMode(NewSessionPayload payload) {
    try {
      // Values are cast to raw Map and List without checks, so a chromeOptions that is not a map,
      // or args that is not a list, raises ClassCastException. The match is exact string equality,
      // so "--incognito" does not count.
      return payload.stream()
          .map(c -> c.asMap())
          .filter(c -> c.get("chromeOptions") != null)
          .map(c -> c.get("chromeOptions"))
          .filter(o -> ((Map) o).get("args") != null)
          .map(o -> ((Map) o).get("args"))
          .filter(o -> ((List) o).contains("-incognito"))
          .findFirst()
          .isPresent();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void enableAllExtensionsAvailableInPrivateMode(WebDriver driver) {
    LOGGER.info("Chrome is starting IN-PRIVATE Mode (Incognito). Enabling all extensions.");

    String currentUrl = driver.getCurrentUrl();
    driver.get("chrome://extensions-frame");
    List<WebElement> extensions = driver.findElements(By.xpath(
        "//input[@type='checkbox']/ancestor::label[@class='incognito-control']"));
    extensions.stream()
        .filter(w -> !w.isSelected() && w.isDisplayed())
        .forEach(w -> w.click());

    // Goes back to the URL read before navigating away, so the session resumes on the page it was
    // on.
    driver.get(currentUrl);
  }
}
