package org.openqa.grid.selenium.dorsadex.grid.web.health;

/**
 * Build of the running jar: its version, the branch it was built from and its revision.
 */
public class ProjectInfo {
    private String version;
    private String path;
    private String revision;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }
}
