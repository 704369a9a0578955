package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.Map;

/**
 * One browser and version a node offers, with its number of slots and their capabilities.
 */
public class NodeBrowser {
    private String browser;
    private String version;
    private int slots;
    private Map<String, ?> capabilities;

    public NodeBrowser(String browser, String version, int slots, Map<String, ?> capabilities) {
        this.browser = browser;
        this.version = version;
        this.slots = slots;
        this.capabilities = capabilities;
    }
}
