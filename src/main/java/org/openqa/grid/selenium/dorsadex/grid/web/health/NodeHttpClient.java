/*
 * Performs a single GET against a node's health servlet and returns the response body as a string,
 * raising IOException for any status other than 200.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.openqa.selenium.remote.internal.HttpClientFactory;

public class NodeHttpClient {
    private static final int TIMEOUT_FIVE_SECONDS = 5000;
    private static final String EXTRA_HEALTH_CHECK_NODE_SERVLET = "/extra/HealthCheckNodeServlet";

    public String executeGet(String url) throws IOException {
        // A fresh client is created for each call and closed by try-with-resources, with both
        // timeouts set to 5000 ms.
        try (CloseableHttpClient httpClient = new HttpClientFactory().createHttpClient(null, TIMEOUT_FIVE_SECONDS, TIMEOUT_FIVE_SECONDS)) {
            BasicHttpRequest request = new BasicHttpRequest("GET", url + EXTRA_HEALTH_CHECK_NODE_SERVLET);
            HttpHost host = HttpHost.create(url);
            HttpResponse response = httpClient.execute(host, request);
            int code = response.getStatusLine().getStatusCode();

            if (code != 200) {
                throw new IOException("Request status code from Node '" + url + "': " + code + "\nResponse:\n" + response.toString());
            }

            return readResponse(response);
        }
    }

    /**
     * Lines are joined without their line breaks, which leaves JSON content intact.
     */
    private String readResponse(HttpResponse resp) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

        StringBuilder s = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            s.append(line);
        }
        rd.close();

        return s.toString();
    }
}
