/*
 * Builds Selenium DesiredCapabilities from a CapabilityContext in two separate halves.
 * addCommonCapabilities sets what every browser shares, and each subclass's addExtraCapabilities
 * adds browser-specific options, usually by reading its own options entry from the custom
 * capabilities through extractBrowserOptions. getBrowserName is the hook the common half calls
 * back into the subclass. Each method returns a new DesiredCapabilities, and neither merges the
 * other's result.
 */
package com.dorsadex.common.browser;

import com.google.gson.Gson;
import com.dorsadex.common.browser.context.CapabilityContext;
import com.dorsadex.common.browser.context.ProxyContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Platform;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Base class for all Browser Builders (Chrome, FF, IE, Edge, Desktop)
 *
 */
public abstract class Browser {
    /**
     * Key for the "w3c" flag that the Chrome and Edge subclasses put into their options.
     */
    public static final String W3C_OPTION = "w3c";

    /**
     * Extract custom browser capabilities and options from the context
     *
     * @param optionsParameter generic name for browsers options
     * @return browser capabilities as JSON formatted string
     */
    protected String extractBrowserOptions(String optionsParameter, CapabilityContext context) {
        // A null map, a missing key or a null value all fall back to an empty map, so the result
        // is always a JSON object and never null. For example, customCapabilities
        // {"chromeOptions": {"args": ["x"]}} gives {"args":["x"]}.
        if (context.getCustomCapabilities() != null && context.getCustomCapabilities().get(optionsParameter) != null) {
            return new Gson().toJson(context.getCustomCapabilities().get(optionsParameter));
        }
        return new Gson().toJson(new HashMap<>());
    }

    /**
     * Extracts common (browser independent) capabilities from the context
     *
     */
    public DesiredCapabilities addCommonCapabilities(CapabilityContext context) {
        DesiredCapabilities capabilities = new DesiredCapabilities();
        capabilities.setBrowserName(getBrowserName());
        // The platform is fixed to WINDOWS and takes nothing from the context.
        capabilities.setPlatform(Platform.WINDOWS);
        capabilities.setJavascriptEnabled(true);
        // The executor id and parent capabilities are set even when they are null.
        capabilities.setCapability("extra.executor.id", context.getExecutorId());
        capabilities.setCapability("extra.parent.browser.capabilities", context.getParentCapabilities());

        if (context.isMaximizeOnStartup()) {
            capabilities.setCapability("maximize.on.startup", true);
        }
        if (context.getProxyContext() != null) {
            // buildSeleniumProxy returns null when the host is blank or the port is not positive,
            // and the PROXY capability is then set to null.
            Proxy seleniumProxy = buildSeleniumProxy(context.getProxyContext());
            capabilities.setCapability(CapabilityType.PROXY, seleniumProxy);
        }
        if (StringUtils.isNotBlank(context.getNodeId())) {
            capabilities.setCapability("capabilityNodeId", context.getNodeId());
        }
        // Custom capabilities are copied last, so a key that matches one set above, such as
        // "capabilityNodeId", replaces it. The raw per-browser entries, such as "chromeOptions",
        // are copied here as well.
        if (MapUtils.isNotEmpty(context.getCustomCapabilities())) {
            for (Map.Entry<String, Object> entry : context.getCustomCapabilities().entrySet()) {
                capabilities.setCapability(entry.getKey(), entry.getValue());
            }
        }
        return capabilities;
    }

    private Proxy buildSeleniumProxy(ProxyContext proxyContext) {
        if (proxyContext != null && (StringUtils.isNotBlank(proxyContext.getHost()) && proxyContext.getPort() > 0)) {
            // One host:port string serves SOCKS, HTTP, FTP and SSL; for example, host "gw" with
            // port 3128 gives "gw:3128".
            String hostPort = proxyContext.getHost() + ":" + proxyContext.getPort();
            Proxy proxy = new Proxy()
                    .setSocksProxy(hostPort)
                    .setHttpProxy(hostPort)
                    .setFtpProxy(hostPort)
                    .setSslProxy(hostPort);
            // Credentials apply only to SOCKS, and only when both the username and the password
            // are non-blank.
            if (StringUtils.isNotBlank(proxyContext.getUsername())
                    && StringUtils.isNotBlank(proxyContext.getPassword())) {

                proxy.setSocksUsername(proxyContext.getUsername());
                proxy.setSocksPassword(proxyContext.getPassword());
            }
            return proxy;
        }
        return null;
    }

    /**
     * Each child class host important browser specific code in this method
     *
     */
    public abstract DesiredCapabilities addExtraCapabilities(CapabilityContext context);

    /**
     * The value returned here becomes the browser name in addCommonCapabilities.
     */
    protected abstract String getBrowserName();
}
