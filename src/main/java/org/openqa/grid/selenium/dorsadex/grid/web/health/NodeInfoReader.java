/*
 * Reads what the hub knows about one registered node from its RemoteProxy: the remote host URL, a
 * "host:port" name, the browser types grouped from its test slots, and the sessions currently
 * running in those slots.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.internal.TestSlot;
import org.openqa.grid.web.servlet.beta.MiniCapability;
import org.openqa.grid.web.servlet.beta.SlotsLines;

public class NodeInfoReader {
    private RemoteProxy proxy;

    public NodeInfoReader(RemoteProxy proxy) {
        this.proxy = proxy;
    }

    public String getUrl() {
        return proxy.getConfig().getRemoteHost();
    }

    public String getNodeName() {
        return proxy.getConfig().host + ":" + proxy.getConfig().port;
    }

    /**
     * SlotsLines groups the slots by MiniCapability, so a node with five identical Chrome slots
     * yields one NodeBrowser with a count of 5.
     */
    public List<NodeBrowser> getNodeBrowsers() {
        List<NodeBrowser> nodeBrowsers = new ArrayList<>();

        SlotsLines slotsLines = new SlotsLines();
        for (TestSlot testSlot : proxy.getTestSlots()) {
            slotsLines.add(testSlot);
        }
        for (MiniCapability miniCapability : slotsLines.getLinesType()) {
            List<TestSlot> slots = slotsLines.getLine(miniCapability);
            nodeBrowsers.add(new NodeBrowser(miniCapability.getBrowser(), miniCapability.getVersion(), slots.size(), miniCapability.getCapabilities().asMap()));
        }

        return nodeBrowsers;
    }

    public List<NodeSession> getNodeSessions() {
        // Idle slots have a null session and are dropped, so the list holds only busy slots.
        return proxy.getTestSlots().stream()
                .map(TestSlot::getSession)
                .filter(Objects::nonNull)
                .map(NodeSession::new)
                .collect(Collectors.toList());
    }
}
