/*
 * Parses the "edgeOptions" custom capability into EdgeOptions and stores it under "edgeOptions".
 * It also builds a separate plain map under "ms:edgeOptions" that holds a w3c flag and, when
 * images are blocked, a blink-settings argument. The flag defaults to false and is taken from the
 * "w3cEdge" custom capability only when that key is present.
 */
package com.dorsadex.common.browser;

import com.google.gson.Gson;
import com.dorsadex.common.browser.context.CapabilityContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeBrowser extends Browser{

    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeBrowser.class.getName());
    private static final String W3C_EDGE = "w3cEdge";
    private static final String MS_EDGE_OPTIONS = "ms:edgeOptions";
    private static final String ARGS = "args";

    @Override
    public DesiredCapabilities addExtraCapabilities(CapabilityContext context) {
        EdgeOptions edgeOptions = parseOptions(context);
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setCapability("edgeOptions", edgeOptions);


        Map<String, Object> optionsMap = new HashMap<>();
        // Starts as false and is replaced only when the "w3cEdge" key exists; a key with a null
        // value still gives false.
        optionsMap.put(W3C_OPTION, false);

        Map<String, Object> customCapabilities = context.getCustomCapabilities();
        if (customCapabilities != null && customCapabilities.containsKey(W3C_EDGE)) {
            boolean w3c = retrieveW3cOptionAsBoolean(customCapabilities);

            optionsMap.put(W3C_OPTION, w3c);
        }

        if (context.isBlockImages()) {
            // This args list holds only the image switch and is not merged with any args inside
            // the parsed edgeOptions.
            optionsMap.put(ARGS, Arrays.asList("--blink-settings=imagesEnabled=false"));
        }

        LOGGER.info("MS Egde options: {}", optionsMap);
        // Written after "edgeOptions", so both entries end up side by side in the returned
        // capabilities.
        capabilities.setCapability(MS_EDGE_OPTIONS, optionsMap);

        return capabilities;
    }

    private boolean retrieveW3cOptionAsBoolean(Map<String, Object> customCapabilities) {
        // "w3cEdge" is read as text: true or "true" in any case gives true, any other value or null
        // gives false.
        return Boolean.parseBoolean(String.valueOf(customCapabilities.get(W3C_EDGE)));
    }

    @Override
    protected String getBrowserName() {
        return "MicrosoftEdge";
    }

    private EdgeOptions parseOptions(CapabilityContext context) {
        return new Gson().fromJson(extractBrowserOptions("edgeOptions", context), EdgeOptions.class);
    }
}
