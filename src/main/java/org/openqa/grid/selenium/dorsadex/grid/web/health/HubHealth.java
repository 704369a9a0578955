/*
 * Holds the hub-wide health report: one component entry per node, the queue of pending capability
 * requests and the matcher config, on top of the errors and warnings kept by ModuleHealth. Health
 * checks fill the lists first, then calculateStatus turns the per-node statuses into hub-level
 * error and warning messages, and toJson serializes the whole object.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import com.google.gson.reflect.TypeToken;
import com.dorsadex.common.utils.GsonUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Entity for storing info about hub components healthiness
 */
public class HubHealth extends ModuleHealth {
    private List<NodeHealth> components = new LinkedList<>();
    private List<NodeCapability> hubQueue = new LinkedList<>();
    private Map<String, String> capabilityMatcherConfig;

    public List<NodeHealth> getComponents() {
        return components;
    }

    public void setComponents(List<NodeHealth> components) {
        this.components = components;
    }

    public int getNodeCount() {
        return components.size();
    }

    public List<NodeCapability> getHubQueue() {
        return hubQueue;
    }

    public void setHubQueue(List<NodeCapability> hubQueue) {
        this.hubQueue = hubQueue;
    }

    public int getHubQueueCount() {
        return hubQueue.size();
    }

    public Map<String, String> getCapabilityMatcherConfig() {
        return capabilityMatcherConfig;
    }

    public void setCapabilityMatcherConfig(Map<String, String> capabilityMatcherConfig) {
        this.capabilityMatcherConfig = capabilityMatcherConfig;
    }

    /**
     * Any serialization failure is rethrown unchecked, with the original exception kept as the
     * cause.
     */
    public String toJson() {
        try {
            return GsonUtils.GSON.toJson(this, new TypeToken<HubHealth>() {
            }.getType());
        } catch (Exception e) {
            throw new RuntimeException("Unable convert to json", e);
        }
    }

    /**
     * Must run after the components are set, as HubHealthProcessor does once all checks have run;
     * with 3 nodes of which 2 report ERROR, it adds "Number of nodes that have errors: 2", and it
     * adds no warning message unless some node reports WARNING.
     */
    public void calculateStatus() {
        int nodesWithErrors = countNodesByStatus(HealthStatus.ERROR);
        if (nodesWithErrors > 0) {
            addError("Number of nodes that have errors: " + nodesWithErrors);
        }

        int nodesWithWarnings = countNodesByStatus(HealthStatus.WARNING);
        if (nodesWithWarnings > 0) {
            addWarning("Number of nodes that have warnings: " + nodesWithWarnings);
        }
    }

    private int countNodesByStatus(HealthStatus healthStatus) {
        return (int) getComponents().stream()
                .filter(nodeHealth -> nodeHealth.getStatus().equals(healthStatus))
                .count();
    }
}
