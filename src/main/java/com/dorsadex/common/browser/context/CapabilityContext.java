/*
 * Mutable holder of the settings that the Browser classes read, with no validation, so any field
 * may be null. customCapabilities serves two roles: every entry is copied as-is into the common
 * capabilities, and the subclasses also look up their own option keys in it. The boolean flags
 * default to false, so private mode, image blocking and maximizing happen only when set. toJson
 * serializes the whole object with Gson, nested maps and proxy included.
 */
package com.dorsadex.common.browser.context;

import com.google.gson.Gson;

import java.util.Map;

public class CapabilityContext {
    private String browserType;
    private boolean startInPrivate;
    private boolean blockImages;
    private String nodeId;
    private boolean maximizeOnStartup;
    /**
     * Used for the proxy only when its host is non-blank and its port is positive.
     */
    private ProxyContext proxyContext;
    /**
     * Holds keys such as "chromeOptions", "edgeOptions", "moz:firefoxOptions", "se:ieOptions" and
     * "w3cEdge", which the subclasses read.
     */
    private Map<String, Object> customCapabilities;
    private Map<String, String> executorId;
    private Map<String, Object> parentCapabilities;

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public boolean isStartInPrivate() {
        return startInPrivate;
    }

    public void setStartInPrivate(boolean startInPrivate) {
        this.startInPrivate = startInPrivate;
    }

    public boolean isBlockImages() {
        return blockImages;
    }

    public void setBlockImages(boolean blockImages) {
        this.blockImages = blockImages;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isMaximizeOnStartup() {
        return maximizeOnStartup;
    }

    public void setMaximizeOnStartup(boolean maximizeOnStartup) {
        this.maximizeOnStartup = maximizeOnStartup;
    }

    public ProxyContext getProxyContext() {
        return proxyContext;
    }

    public void setProxyContext(ProxyContext proxyContext) {
        this.proxyContext = proxyContext;
    }

    public Map<String, Object> getCustomCapabilities() {
        return customCapabilities;
    }

    public void setCustomCapabilities(Map<String, Object> customCapabilities) {
        this.customCapabilities = customCapabilities;
    }

    public Map<String, String> getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Map<String, String> executorId) {
        this.executorId = executorId;
    }

    public Map<String, Object> getParentCapabilities() {
        return parentCapabilities;
    }

    public void setParentCapabilities(Map<String, Object> parentCapabilities) {
        this.parentCapabilities = parentCapabilities;
    }

    /**
     * Gson leaves out null fields by default, so unset objects are absent from the JSON rather
     * than written as null.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
