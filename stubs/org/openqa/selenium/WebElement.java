// Stand-in for the automation vendor's changed selenium-api WebElement, which can't be had: it
// declares every member of selenium-api 3.5.3's WebElement and focus(), and replaces that type
// because the project's jar comes first on the classpath.
package org.openqa.selenium;

import java.util.List;

public interface WebElement extends SearchContext, TakesScreenshot {
  void click();

  /** Added: gives the element the input focus and tells whether it has it. */
  Boolean focus();

  void submit();

  void sendKeys(CharSequence... keysToSend);

  void clear();

  String getTagName();

  String getAttribute(String name);

  boolean isSelected();

  boolean isEnabled();

  String getText();

  List<WebElement> findElements(By by);

  WebElement findElement(By by);

  boolean isDisplayed();

  Point getLocation();

  Dimension getSize();

  Rectangle getRect();

  String getCssValue(String propertyName);
}
