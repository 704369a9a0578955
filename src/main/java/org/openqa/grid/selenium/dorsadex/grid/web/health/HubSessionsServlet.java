package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.grid.web.servlet.RegistryBasedServlet;

/**
 * The sessions running on each node, loaded with the hub's -servlets option: GET
 * /grid/admin/HubSessionsServlet, or with ?nodeId=host:port for one node.
 */
public class HubSessionsServlet extends RegistryBasedServlet {

    public HubSessionsServlet() {
        super(null);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HubSessionsState state = new HubSessionsProcessor(getRegistry(), request.getParameter("nodeId")).process();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(state.toJson());
    }
}
