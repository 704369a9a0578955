/*
 * Builds a map from node name ("host:port") to that node's active sessions, covering the proxies
 * registered with the hub, and wraps it in a HubSessionsState.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.openqa.grid.internal.Registry;

public class HubSessionsProcessor {
    private final Registry registry;
    private final String nodeId;

    public HubSessionsProcessor(Registry registry, String nodeId) {
        this.registry = registry;
        this.nodeId = nodeId;
    }

    public HubSessionsState process() {
        // A blank or null nodeId keeps every node, otherwise only names equal to it ignoring case
        // are kept; two proxies with the same name make toMap throw IllegalStateException.
        Map<String, List<NodeSession>> nodesState = StreamSupport.stream(registry.getAllProxies().spliterator(), false)
                .map(NodeInfoReader::new)
                .filter(r -> StringUtils.isBlank(nodeId) || r.getNodeName().equalsIgnoreCase(nodeId))
                .collect(Collectors.toMap(
                        NodeInfoReader::getNodeName,
                        NodeInfoReader::getNodeSessions
                ));

        return new HubSessionsState(nodesState);
    }
}
