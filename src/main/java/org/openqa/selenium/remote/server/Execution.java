/*
 * A no-argument, no-result action, passed as the callback to ExceptionHandlersUtil.
 */
package org.openqa.selenium.remote.server;

@FunctionalInterface
public interface Execution {
  void run();
}
