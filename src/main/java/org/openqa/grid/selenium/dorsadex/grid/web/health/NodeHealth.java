/*
 * Per-node health entry: the JSON a node returns is parsed into it, then the hub overwrites its
 * name, browsers and sessions from its own registry data; when the node cannot be reached, an
 * otherwise empty entry carrying an error is built instead.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NodeHealth extends ModuleHealth {
    private List<NodeBrowser> browsers = new ArrayList<>();
    private List<NodeSession> sessions = new ArrayList<>();

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson uses this constructor, so fields absent from the JSON keep their empty-list defaults.
     */
    public NodeHealth() {
        // Empty for gson
    }

    public NodeHealth(String name) {
        super.setName(name);
    }

    public NodeHealth withError(String message) {
        addError("Node is not available: " + message);
        return this;
    }

    public static NodeHealth createFromJson(String json) {
        return new Gson().fromJson(json, NodeHealth.class);
    }

    public List<NodeBrowser> getBrowsers() {
        return browsers;
    }

    public void setBrowsers(List<NodeBrowser> browsers) {
        this.browsers = browsers;
    }

    public List<NodeSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<NodeSession> sessions) {
        this.sessions = sessions;
    }
}
