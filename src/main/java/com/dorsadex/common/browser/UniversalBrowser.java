/*
 * Passes the whole context on as a single JSON string under "extra.capabilities.context", with no
 * browser-specific options; the browser name is "universal".
 */
package com.dorsadex.common.browser;

import com.dorsadex.common.browser.context.CapabilityContext;

import org.openqa.selenium.remote.DesiredCapabilities;

public class UniversalBrowser extends Browser {
    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("extra.capabilities.context", context.toJson());
        return capabilities;
    }

    @Override
    public String getBrowserName() {
        return "universal";
    }
}
