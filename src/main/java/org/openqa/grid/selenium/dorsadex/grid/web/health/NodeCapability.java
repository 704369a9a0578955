package org.openqa.grid.selenium.dorsadex.grid.web.health;

/**
 * A browser and version, as a request waiting in the hub queue asks for it.
 */
public class NodeCapability {
    private String browserName;
    private String version;

    public NodeCapability(String browserName, String version) {
        this.browserName = browserName;
        this.version = version;
    }
}
