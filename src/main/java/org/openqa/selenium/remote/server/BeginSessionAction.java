/*
 * One step run after a session has started, triggered through process.
 */
package org.openqa.selenium.remote.server;

public interface BeginSessionAction {
  void process();
}
