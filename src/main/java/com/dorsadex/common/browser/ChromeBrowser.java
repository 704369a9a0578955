/*
 * Turns the "chromeOptions" custom capability into ChromeOptions, adds incognito and
 * image-blocking switches according to the context flags, and returns the options under
 * "chromeOptions".
 */
package com.dorsadex.common.browser;

import com.google.gson.Gson;
import com.dorsadex.common.browser.context.CapabilityContext;

import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;

public class ChromeBrowser extends Browser {
    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        ChromeOptions chromeOptions = parseOptions(context);

        // A w3c value given in the custom options is kept; only an absent one defaults to false.
        if (chromeOptions.getExperimentalOption(W3C_OPTION) == null) {
            chromeOptions.setExperimentalOption(W3C_OPTION, false);
        }

        if (context.isStartInPrivate()) {
            chromeOptions.addArguments("-incognito");
        }
        if (context.isBlockImages()) {
            chromeOptions.addArguments("-blink-settings=imagesEnabled=false");
        }
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("chromeOptions", chromeOptions);

        return capabilities;
    }

    private ChromeOptions parseOptions(CapabilityContext context) {
        String browserOptions = extractBrowserOptions("chromeOptions", context);
        return new Gson().fromJson(browserOptions, ChromeOptions.class);
    }

    @Override
    public String getBrowserName() {
        return "chrome";
    }
}
