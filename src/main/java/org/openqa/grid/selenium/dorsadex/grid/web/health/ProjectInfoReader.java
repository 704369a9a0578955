/*
 * Health check that copies the Selenium build's release label, branch and revision from BuildInfo
 * into a ProjectInfo on the report; it accepts any ModuleHealth, not just a hub report.
 */
package org.openqa.grid.selenium.dorsadex.grid.web.health;

import org.openqa.selenium.internal.BuildInfo;

public class ProjectInfoReader implements HealthCheck {
    @Override
    public void checkInner(ModuleHealth moduleHealth) {
        BuildInfo buildInfo = new BuildInfo();

        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setVersion(buildInfo.getReleaseLabel());
        projectInfo.setPath(buildInfo.getBuildBranch());
        projectInfo.setRevision(buildInfo.getBuildRevision());

        moduleHealth.setProjectInfo(projectInfo);
    }
}
