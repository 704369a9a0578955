/*
 * Builds a fixed list of post-start steps for one session and its payload, and runs them in
 * insertion order when process is called.
 */
package org.openqa.selenium.remote.server;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeginSessionActions {

  private static final Logger LOGGER = LoggerFactory.getLogger(BeginSessionActions.class);

  private final ActiveSession session;
  private final NewSessionPayload payload;

  private final List<BeginSessionAction> actions = new LinkedList<>();

  public BeginSessionActions(ActiveSession session, NewSessionPayload payload) {
    this.session = session;
    this.payload = payload;

    // The remote-address step runs before the Chrome extensions step; an exception from one step
    // stops the later ones, since forEach does not catch it.
    actions.add(new BeginSessionRemoteAddressAction(this.session));
    actions.add(new BeginSessionEnableChromeExtensionsAction(this.session, this.payload));
  }

  public void process() {
    LOGGER.info("Start Begin session post actions");
    actions.forEach(p -> p.process());
    LOGGER.info("End Begin session post actions");
  }
}
