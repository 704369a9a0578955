/*
 * Describes a running remote session that handles commands and wraps a driver. Its upstream
 * dialect encodes outgoing requests and its downstream dialect decodes responses, alongside its
 * id, capabilities, temporary files, stop and URL.
 */
package org.openqa.selenium.remote.server;

import java.net.URL;
import java.util.Map;

import org.openqa.selenium.internal.WrapsDriver;
import org.openqa.selenium.io.TemporaryFilesystem;
import org.openqa.selenium.remote.Dialect;
import org.openqa.selenium.remote.SessionId;

public interface ActiveSession extends CommandHandler, WrapsDriver {

  SessionId getId();

  Dialect getUpstreamDialect();

  Dialect getDownstreamDialect();

  Map<String, Object> getCapabilities();

  TemporaryFilesystem getFileSystem();

  void stop();

  URL getUrl();
}
