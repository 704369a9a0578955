/*
 * Starts one hub and one self-registering node in this JVM once for the class, then checks the
 * JSON reports of the hub's health and sessions servlets and the health the node reports through
 * NodeHttpClient. The hub gets HubHealthServlet and HubSessionsServlet and the node gets
 * HealthCheckNodeServlet through -servlets. The tests share the static hub, node and nodeName.
 * Tests that open sessions quit them in finally blocks, and the dead-node test removes its proxy,
 * so later tests see one node and no leftover session. The last test builds a NodeHealth by hand
 * and needs no grid.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beust.jcommander.JCommander;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.grid.common.RegistrationRequest;
import org.openqa.grid.internal.Registry;
import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.internal.utils.SelfRegisteringRemote;
import org.openqa.grid.internal.utils.configuration.GridHubConfiguration;
import org.openqa.grid.internal.utils.configuration.GridNodeConfiguration;
import org.openqa.grid.selenium.proxy.DefaultRemoteProxy;
import org.openqa.grid.web.Hub;
import org.openqa.selenium.internal.BuildInfo;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.server.SeleniumServer;

/**
 * A hub and a node started as their README commands start them, with one htmlunit slot.
 */
public class GridHealthTest {
    /**
     * Shared by every test and set once in startGrid.
     */
    private static Hub hub;
    private static SelfRegisteringRemote node;
    /**
     * The node's host and port, e.g. localhost:4567; the health reports are expected to name the
     * node with this string.
     */
    private static String nodeName;

    @BeforeClass
    public static void startGrid() throws Exception {
        GridHubConfiguration hubConfig = new GridHubConfiguration();
        // JCommander fills hubConfig's fields from these arguments as a command line would;
        // findFreePort picks a port that is free at this moment, so the port differs between runs.
        new JCommander(hubConfig, "-host", "localhost", "-port", String.valueOf(PortProber.findFreePort()),
                "-servlets", HubHealthServlet.class.getName() + "," + HubSessionsServlet.class.getName());
        hub = new Hub(hubConfig);
        hub.start();

        // Kept in a variable because nodeName is built from it after registration.
        int nodePort = PortProber.findFreePort();
        GridNodeConfiguration nodeConfig = new GridNodeConfiguration();
        // One htmlunit slot with no version set; the first test expects that missing version to
        // raise the empty-version warning.
        new JCommander(nodeConfig, "-hub", hub.getRegistrationURL().toString(), "-host", "localhost",
                "-port", String.valueOf(nodePort), "-servlets", HealthCheckNodeServlet.class.getName(),
                "-browser", "browserName=htmlunit,maxInstances=1");
        RegistrationRequest request = RegistrationRequest.build(nodeConfig);
        node = new SelfRegisteringRemote(request);
        // The node's own SeleniumServer serves the sessions the hub forwards; it is set first
        // because startRemoteServer starts this server.
        node.setRemoteServer(new SeleniumServer(request.getConfiguration()));
        node.startRemoteServer();
        node.sendRegistrationRequest();
        nodeName = "localhost:" + nodePort;
        // The hub may add the proxy after the registration call returns, so this polls every 100
        // ms; there is no timeout, so it waits forever if the node never registers.
        while (hub.getRegistry().getAllProxies().size() == 0) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopGrid() throws Exception {
        node.stopRemoteServer();
        hub.stop();
    }

    /**
     * Plain GET on the hub URL plus path, with the body parsed as one JSON object; a body that is
     * not an object makes getAsJsonObject throw IllegalStateException.
     */
    private static JsonObject getJson(String path) throws IOException {
        try (InputStream in = new URL(hub.getUrl() + path).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Blocks until the hub hands out a slot, so once the node's single slot is taken, a second
     * call waits in the hub's queue.
     */
    private static RemoteWebDriver startHtmlUnit() {
        return new RemoteWebDriver(hub.getWebDriverHubRequestURL(), DesiredCapabilities.htmlUnit());
    }

    @Test
    public void hubHealthReportsProjectNodeSessionsQueueAndBlankVersions() throws Exception {
        RemoteWebDriver running = startHtmlUnit();
        // The first session holds the only slot, so this one, started on another thread, stays
        // queued until the first quits.
        CompletableFuture<RemoteWebDriver> waiting = CompletableFuture.supplyAsync(GridHealthTest::startHtmlUnit);
        try {
            // Waits until the hub counts the queued request, so the report below is read while the
            // queue holds exactly that request.
            while (hub.getRegistry().getNewSessionRequestCount() == 0) {
                Thread.sleep(100);
            }
            JsonObject health = getJson("/grid/admin/HubHealthServlet");

            // The empty-version warning alone makes the overall status WARNING, while the node's
            // own component status stays OK.
            assertEquals("WARNING", health.get("status").getAsString());
            assertEquals("Node http://" + nodeName + " driver htmlunit have empty version.",
                    health.getAsJsonArray("warnings").get(0).getAsString());
            // The project version is expected to be Selenium's release label from BuildInfo.
            assertEquals(new BuildInfo().getReleaseLabel(),
                    health.getAsJsonObject("projectInfo").get("version").getAsString());
            // Index 0 is the registered node; the dead-node test expects its added proxy after it,
            // at index 1.
            JsonObject component = health.getAsJsonArray("components").get(0).getAsJsonObject();
            assertEquals(nodeName, component.get("name").getAsString());
            assertEquals("OK", component.get("status").getAsString());
            JsonObject browser = component.getAsJsonArray("browsers").get(0).getAsJsonObject();
            assertEquals("htmlunit", browser.get("browser").getAsString());
            assertEquals(1, browser.get("slots").getAsInt());
            assertEquals(running.getSessionId().toString(),
                    component.getAsJsonArray("sessions").get(0).getAsJsonObject().get("sessionId").getAsString());
            // The queue lists the waiting request's capabilities, hence one entry with browserName
            // htmlunit.
            JsonArray queue = health.getAsJsonArray("hubQueue");
            assertEquals(1, queue.size());
            assertEquals("htmlunit", queue.get(0).getAsJsonObject().get("browserName").getAsString());
        } finally {
            // Quitting the running session frees the slot, which lets the queued request finish;
            // only then can its driver be quit, waiting at most 30 seconds.
            running.quit();
            waiting.get(30, TimeUnit.SECONDS).quit();
        }
    }

    @Test
    public void nodeAnswersItsOwnHealthToTheHubsClient() throws Exception {
        // The node's base URL is fetched and the result is handed to NodeHealth.createFromJson.
        NodeHealth health = NodeHealth.createFromJson(new NodeHttpClient().executeGet("http://" + nodeName));

        assertEquals(HealthStatus.OK, health.getStatus());
        // The node is expected to report Selenium's build revision as its project revision.
        assertEquals(new BuildInfo().getBuildRevision(), health.getProjectInfo().getRevision());
    }

    @Test
    public void sessionsStateListsRunningSessionsUnderTheirNodeAndFiltersByNodeId() throws Exception {
        RemoteWebDriver running = startHtmlUnit();
        try {
            // The nodeId is sent upper-cased, so the filter has to match ids without regard to
            // case; the sessions are still keyed by the lower-case node name.
            JsonArray sessions = getJson("/grid/admin/HubSessionsServlet?nodeId=" + nodeName.toUpperCase())
                    .getAsJsonObject("nodesState").getAsJsonArray(nodeName);
            assertEquals(running.getSessionId().toString(),
                    sessions.get(0).getAsJsonObject().get("sessionId").getAsString());
            assertEquals("htmlunit", sessions.get(0).getAsJsonObject()
                    .getAsJsonObject("requestedCapabilities").get("browserName").getAsString());
            // An id that matches no node gives an empty nodesState object, not an error.
            assertEquals(0, getJson("/grid/admin/HubSessionsServlet?nodeId=elsewhere:1")
                    .getAsJsonObject("nodesState").size());
        } finally {
            running.quit();
        }
    }

    @Test
    public void aNodeThatDoesNotAnswerIsAnErrorThatNamesIt() throws Exception {
        Registry registry = hub.getRegistry();
        // A proxy for a port where nothing listens, added to the registry directly and never
        // started, so the hub cannot reach it.
        GridNodeConfiguration deadConfig = new GridNodeConfiguration();
        new JCommander(deadConfig, "-host", "localhost", "-port", String.valueOf(PortProber.findFreePort()),
                "-browser", "browserName=htmlunit,version=2.27");
        RemoteProxy dead = new DefaultRemoteProxy(RegistrationRequest.build(deadConfig), registry);
        registry.add(dead);
        try {
            JsonObject health = getJson("/grid/admin/HubHealthServlet");

            // One unreachable node makes the overall status ERROR, and the hub-level error counts
            // the nodes in error.
            assertEquals("ERROR", health.get("status").getAsString());
            assertEquals("Number of nodes that have errors: 1", health.getAsJsonArray("errors").get(0).getAsString());
            // Index 1 because the dead proxy is expected after the live node.
            JsonObject component = health.getAsJsonArray("components").get(1).getAsJsonObject();
            assertEquals("localhost:" + deadConfig.port, component.get("name").getAsString());
            assertTrue(component.getAsJsonArray("errors").get(0).getAsString().startsWith("Node is not available"));
        } finally {
            // Left in the registry, this proxy's error would turn the hub status to ERROR in tests
            // that expect WARNING.
            registry.removeIfPresent(dead);
        }
    }

    @Test
    public void statusOnlyRisesByWeightAndSurvivesTheJsonRoundTrip() {
        // Status follows what was added: no messages OK, a warning WARNING, an error ERROR; the
        // later warning does not lower ERROR.
        NodeHealth health = new NodeHealth("node");
        assertEquals(HealthStatus.OK, health.getStatus());
        health.addWarning("w");
        assertEquals(HealthStatus.WARNING, health.getStatus());
        health.addError("e");
        health.addWarning("w2");

        // The JSON round trip keeps every message, so the copy has both warnings and the error e,
        // and its status is again derived as ERROR.
        NodeHealth read = NodeHealth.createFromJson(health.toJson());
        assertEquals(HealthStatus.ERROR, read.getStatus());
        assertEquals(2, read.getWarnings().size());
        assertEquals("e", read.getErrors().get(0));
    }
}
