/*
 * Health check that snapshots the hub's pending requested capabilities into the report, reducing
 * each to its browser name and version; it casts the given report to HubHealth, so it only works
 * with a hub report.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.openqa.grid.internal.Registry;

public class HubQueueReader implements HealthCheck{
    private final Registry registry;

    public HubQueueReader(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void checkInner(ModuleHealth moduleHealth) {
        HubHealth hubHealth = (HubHealth)moduleHealth;

        List<NodeCapability> hubQueue = StreamSupport.stream(registry.getDesiredCapabilities().spliterator(), false)
                .map(capability -> new NodeCapability(capability.getBrowserName(), capability.getVersion()))
                .collect(Collectors.toList());

        hubHealth.setHubQueue(hubQueue);
    }
}
