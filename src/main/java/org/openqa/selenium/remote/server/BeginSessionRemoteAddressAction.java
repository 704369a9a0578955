/*
 * For sessions backed by a driver service, records the service's URL in the session's capabilities
 * under extra.remote.browser.driver.address; other sessions and a null URL leave the capabilities
 * unchanged.
 */
package org.openqa.selenium.remote.server;

import java.net.URL;

import org.openqa.selenium.remote.service.DriverService;

public class BeginSessionRemoteAddressAction implements BeginSessionAction {

  private final ActiveSession session;

  public BeginSessionRemoteAddressAction(ActiveSession session) {
    this.session = session;
  }

  @Override
  public void process() {
    if (session instanceof ServicedSession) {
      DriverService driverService = ((ServicedSession) session).getDriverService();
      URL url = driverService.getUrl();
      if (url != null) {
        session.getCapabilities().put("extra.remote.browser.driver.address", url.toString());
      }
    }
  }
}
