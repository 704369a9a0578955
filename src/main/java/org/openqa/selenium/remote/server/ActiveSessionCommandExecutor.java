/*
 * Adapts an ActiveSession to the CommandExecutor interface. A newSession command is answered
 * locally from the session's id and capabilities, and only once. Any other command is encoded into
 * an HTTP request with the upstream dialect, tagged with a timeout attribute, run through the
 * session and decoded with the downstream dialect. The timeout is chosen by command name from a
 * per-executor map, which setTimeout commands update before their own request is sent.
 */
package org.openqa.selenium.remote.server;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.CommandExecutor;
import org.openqa.selenium.remote.Response;
import org.openqa.selenium.remote.http.HttpRequest;
import org.openqa.selenium.remote.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSessionCommandExecutor implements CommandExecutor {

  private static final Logger LOG = LoggerFactory.getLogger(
      ActiveSessionCommandExecutor.class.getName());
  private static final List<String> FIND_COMMANDS = Arrays
      .asList("findElement", "findElements", "findChildElement", "findChildElements");
  private static final List<String> MANAGE_COMMANDS = Arrays
      .asList("setOption", "getOption", "addCookie", "fullscreenCurrentWindow",
          "maximizeCurrentWindow",
          "getWindowPosition", "getCurrentWindowSize", "setWindowPosition",
          "setCurrentWindowSize", "setTimeout", "imeActivateEngine",
          "imeDeactivate", "imeIsActivated", "imeGetActiveEngine",
          "imeGetAvailableEngines", "getCookies", "deleteAllCookies",
          "deleteCookie", "addCookie");
  private static final List<String> NAVIGATE_COMMANDS = Arrays
      .asList("goBack", "goForward", "refresh", "get");
  public static final String PAGE_LOAD = "pageLoad";
  private static final String SCRIPT = "script";
  private static final String IMPLICIT = "implicit";
  private static final String DEFAULT = "default";
  private static final List<String> SCRIPT_COMMANDS = Arrays
      .asList("executeScript", "executeAsyncScript");
  // Timeout per timeout type of this session; entries are overwritten by its setTimeout commands.
  private final Map<String, Integer> timeoutNameMap = new HashMap<>(ImmutableMap
      .of(SCRIPT, 60000, PAGE_LOAD, 60000, IMPLICIT, 50000, DEFAULT, 0));
  private static final String TIMEOUT_VALUE = "timeoutValue";

  private final ActiveSession session;

  /**
   * Set by the first newSession command and never reset, so a second newSession always fails.
   */
  private boolean active;

  public ActiveSessionCommandExecutor(ActiveSession session) {
    this.session = Objects.requireNonNull(session, "Session must not be null");
  }

  @Override
  public Response execute(Command command) throws IOException {
    if ("newSession".equals(command.getName())) {
      if (active) {
        throw new WebDriverException("Cannot start session twice! " + session);
      }
      active = true;

      Response response = new Response(session.getId());
      response.setValue(session.getCapabilities());

      return response;
    }

    HttpRequest request = session.getUpstreamDialect().getCommandCodec().encode(command);
    // Runs before the timeout lookup so a setTimeout command's values are already in the map; e.g.
    // a setTimeout carrying script=30000L makes later executeScript requests carry 30000.
    initializeTimeoutsIfApplicable(command.getName(), command.getParameters());
    String timeoutType = determineTimeoutTypeForCommands(command.getName());
    LOG.info("Set timeout {} for command  {}", timeoutType, command.getName());
    // Every command name maps to one of the four seeded keys and only int values are ever stored,
    // so the attribute is never null; a name in no list, such as getTitle, gets the DEFAULT value
    // 0.
    request.setAttribute(TIMEOUT_VALUE, timeoutNameMap.get(timeoutType));
    HttpResponse httpResponse = new HttpResponse();
    session.execute(request, httpResponse);
    return session.getDownstreamDialect().getResponseCodec().decode(httpResponse);
  }

  /**
   * The lists are checked in this order, navigation and manage commands share the page-load
   * timeout, and a name found in none of them falls through to DEFAULT.
   */
  private String determineTimeoutTypeForCommands(String commandName) {
    if (SCRIPT_COMMANDS.contains(commandName)) {
      return SCRIPT;
    } else if (NAVIGATE_COMMANDS.contains(commandName)
        || MANAGE_COMMANDS.contains(commandName)) {
      return PAGE_LOAD;
    } else if (FIND_COMMANDS.contains(commandName)) {
      return IMPLICIT;
    } else {
      return DEFAULT;
    }
  }

  /**
   * Only parameters whose key is already a timeout type and whose value is a Long are applied;
   * other keys, or numbers arriving as Integer or Double, are ignored. intValue keeps the low 32
   * bits, so 4294967296L becomes 0.
   */
  private void initializeTimeoutsIfApplicable(String commandName, Map<String, ?> params) {
    if (commandName != null && commandName.equals("setTimeout")) {
      params.entrySet().stream()
          .filter(e -> timeoutNameMap.containsKey(e.getKey()))
          .filter(e -> e.getValue() instanceof Long)
          .forEach(e -> {
            int timeoutValue = ((Long) e.getValue()).intValue();
            // Entries handled earlier in the stream stay updated when a later one throws, because
            // the map is changed in place.
            if (timeoutValue < 0) {
              throw new IllegalStateException(
                  "Timeout " + timeoutValue + " set for " + e.getKey() + " cannot be negative.");
            }
            timeoutNameMap.put(e.getKey(), timeoutValue);
            LOG.info("Initialized {} timeout with value {}", e.getKey(), timeoutValue);
          });
    }
  }
}
