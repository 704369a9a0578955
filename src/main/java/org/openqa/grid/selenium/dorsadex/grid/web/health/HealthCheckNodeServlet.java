package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The node's own health, loaded with the node's -servlets option: GET
 * /extra/HealthCheckNodeServlet, where NodeHttpClient asks every node.
 */
public class HealthCheckNodeServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        NodeHealth nodeHealth = new NodeHealth();
        new ProjectInfoReader().check(nodeHealth);

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(nodeHealth.toJson());
    }
}
