package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.Map;

import org.openqa.grid.internal.TestSession;

/**
 * A session running on a node: its keys and the capabilities it was requested with.
 */
public class NodeSession {
    private String sessionId;
    private String internalKey;
    private Map<String, Object> requestedCapabilities;

    public NodeSession(TestSession session) {
        this.sessionId = session.getExternalKey() == null ? null : session.getExternalKey().getKey();
        this.internalKey = session.getInternalKey();
        this.requestedCapabilities = session.getRequestedCapabilities();
    }
}
