package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Processor for creating object hubHealth and calculating health based on using different health checks
 */
public class HubHealthProcessor {
    private final List<HealthCheck> checks;

    /**
     * A null varargs array gives no checks. A null element makes process throw
     * NullPointerException.
     */
    public HubHealthProcessor(HealthCheck... check) {
        checks = check != null ? Arrays.asList(check): Collections.emptyList();
    }

    public HubHealth process() {
        HubHealth hubHealth = new HubHealth();

        // Checks run in the given order on one shared HubHealth, and the node summary is added
        // last.
        for (HealthCheck check : checks) {
            check.check(hubHealth);
        }

        hubHealth.calculateStatus();

        return hubHealth;
    }
}
