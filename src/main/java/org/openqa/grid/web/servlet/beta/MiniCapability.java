package org.openqa.grid.web.servlet.beta;

import java.util.Objects;

import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.internal.TestSlot;
import org.openqa.grid.web.utils.BrowserNameUtils;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Replaces the host's class of this name (it comes first on the classpath): the console and
 * SlotsLines group a node's slots by browser name and version, and the health reader also needs
 * the browser and the slot's capabilities.
 */
public class MiniCapability {
  private final String browser;
  private final String version;
  private final DesiredCapabilities capabilities;
  private final RemoteProxy proxy;

  public MiniCapability(TestSlot slot) {
    capabilities = new DesiredCapabilities(slot.getCapabilities());
    browser = capabilities.getBrowserName();
    version = capabilities.getVersion();
    proxy = slot.getProxy();
  }

  public String getBrowser() {
    return browser;
  }

  public String getVersion() {
    return version;
  }

  public DesiredCapabilities getCapabilities() {
    return capabilities;
  }

  public String getIcon() {
    return BrowserNameUtils.getConsoleIconPath(capabilities, proxy.getRegistry());
  }

  @Override
  public int hashCode() {
    return Objects.hash(browser, version);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MiniCapability)) {
      return false;
    }
    MiniCapability other = (MiniCapability) obj;
    return Objects.equals(browser, other.browser) && Objects.equals(version, other.version);
  }
}
