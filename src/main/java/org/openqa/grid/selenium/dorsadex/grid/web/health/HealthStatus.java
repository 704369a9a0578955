/*
 * Enumerates check outcomes, each tied to a fixed integer weight (OK 0, WARNING 1, ERROR 2), so a
 * status can be stored as a number and looked up again.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

/**
 * Enumeration for results of health checks.
 */
public enum HealthStatus {
    OK(0), WARNING(1), ERROR(2);

    private int weight;

    HealthStatus(int weight) {
        this.weight = weight;
    }

    public boolean isOk() {
        return this.equals(OK);
    }

    public boolean isWarning() {
        return this.equals(WARNING);
    }

    public boolean isError() {
        return this.equals(ERROR);
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Scans the three constants in order; a weight with no match, such as 3 or -1, returns null.
     */
    public static HealthStatus getByWeight(int weight) {
        for (HealthStatus status : HealthStatus.values()) {
            if (status.getWeight() == weight) {
                return status;
            }
        }

        return null;
    }
}
