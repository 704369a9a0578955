/*
 * Adds no options from the context: the extra capabilities hold only a fixed version of "1.0", and
 * the browser name is "desktop".
 */
package com.dorsadex.common.browser;

import com.dorsadex.common.browser.context.CapabilityContext;

import org.openqa.selenium.remote.DesiredCapabilities;

public class DesktopBrowser extends Browser {
    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setVersion("1.0");
        return capabilities;
    }

    @Override
    public String getBrowserName() {
        return "desktop";
    }
}
