package org.openqa.grid.selenium.dorsadex.grid.web.health;

import java.util.ArrayList;
import java.util.List;

/**
 * Health of one module (the hub or a node). The status starts OK and only rises: an error makes
 * it ERROR, a warning at least WARNING.
 */
public class ModuleHealth {
    private String name;
    private HealthStatus status = HealthStatus.OK;
    private List<String> errors = new ArrayList<>();
    private List<String> warnings = new ArrayList<>();
    private ProjectInfo projectInfo;

    public void addError(String error) {
        errors.add(error);
        raiseStatus(HealthStatus.ERROR);
    }

    public void addWarning(String warning) {
        warnings.add(warning);
        raiseStatus(HealthStatus.WARNING);
    }

    private void raiseStatus(HealthStatus raisedTo) {
        status = HealthStatus.getByWeight(Math.max(status.getWeight(), raisedTo.getWeight()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HealthStatus getStatus() {
        return status;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }
}
