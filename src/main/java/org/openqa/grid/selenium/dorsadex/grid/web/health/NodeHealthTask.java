/*
 * Fetches one node's health JSON over HTTP and completes it with hub-side data; call never throws,
 * because any failure, including an HTTP error or unparsable JSON, becomes a NodeHealth named
 * after the node that carries "Node is not available: " plus the exception message.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.concurrent.Callable;

public class NodeHealthTask implements Callable<NodeHealth> {
    private NodeInfoReader nodeInfoReader;
    private NodeHttpClient nodeHttpClient;

    public NodeHealthTask(NodeInfoReader nodeInfoReader, NodeHttpClient nodeHttpClient){
        this.nodeInfoReader = nodeInfoReader;
        this.nodeHttpClient = nodeHttpClient;
    }

    @Override
    public NodeHealth call() throws Exception {
        try {
            String json = nodeHttpClient.executeGet(nodeInfoReader.getUrl());
            NodeHealth nodeHealth = NodeHealth.createFromJson(json);
            nodeHealth.setName(nodeInfoReader.getNodeName());
            nodeHealth.setBrowsers(nodeInfoReader.getNodeBrowsers());
            nodeHealth.setSessions(nodeInfoReader.getNodeSessions());
            return nodeHealth;
        } catch (Exception e) {
            return new NodeHealth(nodeInfoReader.getNodeName()).withError(e.getMessage());
        }
    }
}
