/*
 * Wraps the node-name-to-sessions map so that Gson renders it as an object with a single
 * nodesState field.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubSessionsState {
    private Map<String, List<NodeSession>> nodesState = new HashMap<>();

    /**
     * Uses a new default Gson per call, so none of the settings of the shared GsonUtils instance
     * apply here.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public HubSessionsState(Map<String, List<NodeSession>> nodesState) {
        this.nodesState = nodesState;
    }

    public Map<String, List<NodeSession>> getNodesState() {
        return nodesState;
    }

    public void setNodesState(Map<String, List<NodeSession>> nodesState) {
        this.nodesState = nodesState;
    }
}
