package org.openqa.grid.selenium.dorsadex.grid.web.health;

/**
 * Class for performing some health check and update provide ModuleHealth instance with errors/warnings if occurs
 */
public interface HealthCheck {
    void checkInner(ModuleHealth moduleHealth);

    /**
     * Runs checkInner and records any Exception as an error with its message (possibly null); it
     * never rethrows.
     */
    default void check(ModuleHealth moduleHealth) {
        try {
            checkInner(moduleHealth);
        } catch (Exception e) {
            moduleHealth.addError(e.getMessage());
        }
    }
}
