/*
 * Parses the "moz:firefoxOptions" custom capability into FirefoxOptions, adds a private-mode
 * argument and image-blocking preferences when the context asks for them, and returns the options
 * under the same key.
 */
package com.dorsadex.common.browser;

import com.google.gson.Gson;
import com.dorsadex.common.browser.context.CapabilityContext;

import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class FirefoxBrowser extends Browser {
    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        FirefoxOptions options = parseOptions(context);

        if (context.isStartInPrivate()) {
            options.addArguments("-private");
        }
        if (context.isBlockImages()) {
            // Both preferences are added together, and only when image blocking is on.
            options.addPreference("permissions.default.image", 2);
            options.addPreference("dom.ipc.plugins.enabled.libflashplayer.so", false);
        }

        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("moz:firefoxOptions", options);

        return capabilities;
    }

    private FirefoxOptions parseOptions(CapabilityContext context) {
        return new Gson().fromJson(extractBrowserOptions("moz:firefoxOptions", context), FirefoxOptions.class);
    }

    @Override
    public String getBrowserName() {
        return "firefox";
    }
}
