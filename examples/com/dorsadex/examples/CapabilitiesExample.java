/*
 * Turns each JSON file named on the command line into the capabilities a browser would request,
 * and prints them as indented JSON. Gson reads the file into a CapabilityContext, and its
 * browserType picks one Browser from a fixed map. That browser builds the common capabilities
 * first and then merges its extra ones over them. Files are handled in argument order. An unknown
 * browserType or an unreadable file throws out of main and ends the run.
 */
package com.dorsadex.examples;

import com.dorsadex.common.browser.Browser;
import com.dorsadex.common.browser.ChromeBrowser;
import com.dorsadex.common.browser.DesktopBrowser;
import com.dorsadex.common.browser.EdgeBrowser;
import com.dorsadex.common.browser.FirefoxBrowser;
import com.dorsadex.common.browser.InternetExplorerBrowser;
import com.dorsadex.common.browser.UniversalBrowser;
import com.dorsadex.common.browser.context.CapabilityContext;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.openqa.selenium.remote.BeanToJsonConverter;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Reads a CapabilityContext from a JSON file and prints the capabilities that the Browser for its
 * browserType builds: the common ones merged with the browser's extra ones.
 */
public class CapabilitiesExample {
    /**
     * Keys must match browserType exactly, including case and spaces, as in "internet explorer".
     * One Browser instance serves every file.
     */
    private static final Map<String, Browser> BROWSERS = ImmutableMap.<String, Browser>builder()
            .put("chrome", new ChromeBrowser())
            .put("firefox", new FirefoxBrowser())
            .put("MicrosoftEdge", new EdgeBrowser())
            .put("internet explorer", new InternetExplorerBrowser())
            .put("desktop", new DesktopBrowser())
            .put("universal", new UniversalBrowser())
            .build();

    public static void main(String[] args) throws Exception {
        for (String file : args) {
            try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
                CapabilityContext context = new Gson().fromJson(reader, CapabilityContext.class);
                Browser browser = BROWSERS.get(context.getBrowserType());
                // A missing or unlisted browserType gives null here. The exception names the
                // accepted keys, so the files after this one are not printed.
                if (browser == null) {
                    throw new IllegalArgumentException("Unknown browserType " + context.getBrowserType()
                            + ", expected one of " + BROWSERS.keySet());
                }
                DesiredCapabilities capabilities = browser.addCommonCapabilities(context);
                // The extra capabilities are merged after the common ones, so on a shared key the
                // browser's own value is the one printed.
                capabilities.merge(browser.addExtraCapabilities(context));

                // Selenium's converter serializes capability objects such as a Proxy. Gson only
                // re-parses that text to pretty-print it, with HTML escaping off so characters
                // like '=' stay literal.
                String json = new BeanToJsonConverter().convert(capabilities.asMap());
                System.out.println(file + ":");
                System.out.println(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(new JsonParser().parse(json)));
            }
        }
    }
}
