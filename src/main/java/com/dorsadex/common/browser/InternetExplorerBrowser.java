/*
 * Reads the "se:ieOptions" custom capability as a generic map and unwraps a nested "ieOptions" map
 * if one exists. It then adjusts the result for private mode and window focus and returns it under
 * "se:ieOptions".
 */
package com.dorsadex.common.browser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsadex.common.browser.context.CapabilityContext;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.DesiredCapabilities;

public class InternetExplorerBrowser extends Browser {
    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        MutableCapabilities options = parseOptions(context);
        DesiredCapabilities capabilities = new DesiredCapabilities();
        if (context.isStartInPrivate()) {
            options.setCapability("ie.forceCreateProcessApi", true);
            // The cast expects a String, so a non-string switches value throws ClassCastException.
            // Existing switches are kept and "-private" is appended after a space, so "-a" becomes
            // "-a -private".
            String switches = (String) options.getCapability("ie.browserCommandLineSwitches");
            if (switches == null) {
                options.setCapability("ie.browserCommandLineSwitches", "-private");
            } else {
                options.setCapability("ie.browserCommandLineSwitches", String.format("%s %s", switches, "-private"));
            }
        }

        // Both branches set requireWindowFocus to true unless the parsed options already hold a
        // value. With no custom capabilities the options are empty, so the value is always set.
        if (MapUtils.isEmpty(context.getCustomCapabilities())) {
            options.setCapability("requireWindowFocus", true);
        } else if (options.getCapability("requireWindowFocus") == null) {
            options.setCapability("requireWindowFocus", true);
        }

        capabilities.setCapability("se:ieOptions", options);
        return capabilities;
    }

    @SuppressWarnings("unchecked")
    private MutableCapabilities parseOptions(CapabilityContext context) {
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        Map<String, Object> caps = new Gson().fromJson(extractBrowserOptions("se:ieOptions", context), type);
        // When a nested "ieOptions" map exists it is used alone, and any other top-level keys are
        // dropped.
        if (caps.get("ieOptions") != null) {
            return new MutableCapabilities((Map<String, ?>) caps.get("ieOptions"));
        } else {
            return new MutableCapabilities(caps);
        }
    }

    @Override
    public String getBrowserName() {
        return "internet explorer";
    }
}
