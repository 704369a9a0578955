package org.openqa.selenium.remote.server;

import static org.openqa.selenium.remote.server.ExceptionHandlersUtil.runWithExceptionHandling;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.ImmutableCapabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.io.TemporaryFilesystem;
import org.openqa.selenium.remote.Dialect;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.remote.http.HttpRequest;
import org.openqa.selenium.remote.http.HttpResponse;
import org.openqa.selenium.remote.service.DriverService;

/**
 * A session of a driver service. It replaces the host's class of this name, as the project's jar
 * comes first on the classpath; the host's ServicedSession.Factory still creates it. Its
 * capabilities stay mutable for the begin-session actions, its driver needs no Augmenter, and
 * stopping it leaves none of the driver's child processes behind.
 */
class ServicedSession implements ActiveSession {

  private final DriverService service;
  private final Dialect downstream;
  private final Dialect upstream;
  private final SessionCodec codec;
  private final SessionId id;
  private final Map<String, Object> capabilities;
  private final TemporaryFilesystem filesystem;
  private final WebDriver driver;

  public ServicedSession(
      DriverService service,
      Dialect downstream,
      Dialect upstream,
      SessionCodec codec,
      SessionId id,
      Map<String, Object> capabilities) throws IOException {
    this.service = service;
    this.downstream = downstream;
    this.upstream = upstream;
    this.codec = codec;
    this.id = id;
    this.capabilities = new LinkedHashMap<>(capabilities);

    File tempRoot = new File(System.getProperty("java.io.tmpdir"), id.toString());
    Preconditions.checkState(tempRoot.mkdirs());
    this.filesystem = TemporaryFilesystem.getTmpFsBasedOn(tempRoot);
    // The executor answers the driver's newSession with this session.
    this.driver = new RemoteWebDriver(
        new ActiveSessionCommandExecutor(this), new ImmutableCapabilities(capabilities));
  }

  @Override
  public void execute(HttpRequest req, HttpResponse resp) throws IOException {
    codec.handle(req, resp);
  }

  @Override
  public SessionId getId() {
    return id;
  }

  @Override
  public Dialect getUpstreamDialect() {
    return upstream;
  }

  @Override
  public Dialect getDownstreamDialect() {
    return downstream;
  }

  @Override
  public Map<String, Object> getCapabilities() {
    return capabilities;
  }

  @Override
  public WebDriver getWrappedDriver() {
    return driver;
  }

  @Override
  public TemporaryFilesystem getFileSystem() {
    return filesystem;
  }

  public DriverService getDriverService() {
    return service;
  }

  @Override
  public URL getUrl() {
    return service.getUrl();
  }

  /**
   * Every step runs even when one before it fails: the driver's child processes are found while
   * the service still listens, the browser quits, the service stops, and the children left are
   * killed. The failures are thrown together at the end.
   */
  @Override
  public void stop() {
    List<Exception> failures = new ArrayList<>();
    ProcessManager processManager = runWithExceptionHandling(() -> {
      ProcessManager manager = new ProcessManager(getUrl());
      manager.findChildPids();
      return manager;
    }, failures, "findChildPids");
    runWithExceptionHandling(driver::quit, failures, "quit");
    runWithExceptionHandling(service::stop, failures, "stop");
    if (processManager != null) {
      runWithExceptionHandling(processManager::killChildProcesses, failures, "killChildProcesses");
    }

    if (!failures.isEmpty()) {
      WebDriverException failure = new WebDriverException("Session " + id + " did not stop cleanly");
      failures.forEach(failure::addSuppressed);
      throw failure;
    }
  }
}
