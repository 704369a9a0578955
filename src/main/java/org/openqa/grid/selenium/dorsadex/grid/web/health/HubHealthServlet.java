/*
 * Answers GET on the hub with a JSON health report covering the hub and its nodes. Each request
 * builds a HubHealthProcessor from four parts: the project info reader, a version check, the hub's
 * queue reader, and a client that asks the nodes over HTTP. All of these parts are bound to the
 * current registry, and the servlet prints what process returns.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.grid.internal.Registry;
import org.openqa.grid.web.servlet.RegistryBasedServlet;

/**
 * The hub's health report, loaded with the hub's -servlets option: GET
 * /grid/admin/HubHealthServlet.
 */
public class HubHealthServlet extends RegistryBasedServlet {

    public HubHealthServlet() {
        // The registry is passed as null here, and doGet reads it through getRegistry when a
        // request arrives.
        super(null);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Registry registry = getRegistry();
        HubHealth hubHealth = new HubHealthProcessor(
                new ProjectInfoReader(),
                new VersionCheck(registry),
                new HubQueueReader(registry),
                new NodeHealthClient(registry, new NodeHttpClient())).process();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(hubHealth.toJson());
    }
}
