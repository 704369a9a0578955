// Stand-in for the automation vendor's changed selenium-api BuildInfo, which can't be had: the
// members of selenium-api 3.5.3's BuildInfo and getBuildBranch(). It replaces that class because
// the project's jar comes first on the classpath, so it describes the project's own build.
package org.openqa.selenium.internal;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads the Build-Info section of the manifest of the jar that holds this class; a key that is
 * absent, or a run outside a jar, gives "unknown".
 */
public class BuildInfo {
  private static final Attributes BUILD_INFO = readBuildInfo();

  private static Attributes readBuildInfo() {
    try (JarFile jar = new JarFile(
        new File(BuildInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
      Manifest manifest = jar.getManifest();
      if (manifest != null && manifest.getAttributes("Build-Info") != null) {
        return manifest.getAttributes("Build-Info");
      }
    } catch (Exception e) {
      // not loaded from a jar
    }
    return new Attributes();
  }

  private static String read(String key) {
    String value = BUILD_INFO.getValue(key);
    return value == null ? "unknown" : value.trim();
  }

  public String getReleaseLabel() {
    return read("Selenium-Version");
  }

  public String getBuildRevision() {
    return read("Build-Revision");
  }

  public String getBuildTime() {
    return read("Build-Time");
  }

  public String getBuildBranch() {
    return read("Build-Branch");
  }

  @Override
  public String toString() {
    return String.format("Build info: version: '%s', revision: '%s', branch: '%s', time: '%s'",
        getReleaseLabel(), getBuildRevision(), getBuildBranch(), getBuildTime());
  }
}
