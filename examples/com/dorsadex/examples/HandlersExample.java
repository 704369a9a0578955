/*
 * Runs Selenium remote-server command handlers directly against an EngineDriver, with no HTTP
 * server. An argument that names a regular file contributes each of its lines as a command; any
 * other argument is a command itself. Every non-blank command goes through run, which builds the
 * handler by reflection and gives it one shared EngineSession, so elements found by one command
 * stay known to later ones. A failing command prints its exception and the loop moves on. The
 * driver is printed at the end.
 */
package com.dorsadex.examples;

import com.dorsadex.mfw.engine.EngineDriver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.io.TemporaryFilesystem;
import org.openqa.selenium.remote.JsonToBeanConverter;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.remote.server.JsonParametersAware;
import org.openqa.selenium.remote.server.KnownElements;
import org.openqa.selenium.remote.server.Session;
import org.openqa.selenium.remote.server.handler.WebDriverHandler;
import org.openqa.selenium.remote.server.handler.WebElementHandler;

/**
 * Does the server's part for the command handlers on the engine stand-in: each command, a handler
 * class name and its JSON parameters ("id" names a found element), given as an argument or as a
 * line of a file, is handled in one session and its answer printed.
 */
public class HandlersExample {
    public static void main(String[] args) throws Exception {
        List<String> commands = new ArrayList<>();
        for (String arg : args) {
            // An argument that is not a regular file, including a path that does not exist, is
            // taken as the text of a command.
            if (Files.isRegularFile(Paths.get(arg))) {
                commands.addAll(Files.readAllLines(Paths.get(arg)));
            } else {
                commands.add(arg);
            }
        }

        // One session serves all commands, and its KnownElements is how an element found earlier
        // is reached by id later.
        Session session = new EngineSession(new EngineDriver());
        for (String command : commands) {
            // Blank lines, as in a command file, are skipped so they do not fail on an empty
            // handler name.
            if (!command.trim().isEmpty()) {
                try {
                    System.out.println(command.trim() + "\n  -> " + run(session, command));
                } catch (Exception e) {
                    // Failures are printed, not thrown, so one bad command does not stop the rest.
                    System.out.println(command.trim() + "\n  -> failed: " + e);
                }
            }
        }
        System.out.println(session.getDriver());
    }

    /**
     * The server's part for one command: the handler of that name created with the session, its
     * element id and JSON parameters set, and its answer.
     */
    public static Object run(Session session, String command) throws Exception {
        // Splits only at the first run of whitespace, so the JSON may itself contain spaces. For
        // example, 'FindElement {"using": "id", "value": "q"}' gives the name FindElement and the
        // whole JSON. With no JSON, the parameters are an empty map.
        String[] nameAndJson = command.trim().split("\\s+", 2);
        Map<String, Object> parameters = nameAndJson.length < 2 ? Collections.emptyMap()
                : new JsonToBeanConverter().convert(Map.class, nameAndJson[1]);
        // The name is resolved in Selenium's handler package and needs a public constructor taking
        // a Session. An unknown name, or a class that is not a WebDriverHandler, throws, and main
        // reports that as a failed command.
        WebDriverHandler<?> handler = (WebDriverHandler<?>) Class
                .forName("org.openqa.selenium.remote.server.handler." + nameAndJson[0])
                .getConstructor(Session.class)
                .newInstance(session);
        // Element handlers take their element id from the "id" parameter. When "id" is absent, the
        // id is set to null; a non-string id fails the cast.
        if (handler instanceof WebElementHandler) {
            ((WebElementHandler<?>) handler).setId((String) parameters.get("id"));
        }
        // Parameters are set before handle is called so the handler can read them.
        if (handler instanceof JsonParametersAware) {
            ((JsonParametersAware) handler).setJsonParameters(parameters);
        }
        return handler.handle();
    }

    /**
     * A minimal Session holding the driver, its known elements, a fixed session id and at most one
     * attached screenshot. It reports no capabilities and uses the default temporary filesystem.
     */
    public static class EngineSession implements Session {
        private final WebDriver driver;
        private final KnownElements knownElements = new KnownElements();
        private final SessionId sessionId = new SessionId("engine");
        private String screenshot;

        public EngineSession(WebDriver driver) {
            this.driver = driver;
        }

        @Override
        public WebDriver getDriver() {
            return driver;
        }

        @Override
        public KnownElements getKnownElements() {
            return knownElements;
        }

        @Override
        public Map<String, Object> getCapabilities() {
            return Collections.emptyMap();
        }

        @Override
        public void attachScreenshot(String base64EncodedImage) {
            screenshot = base64EncodedImage;
        }

        /**
         * Returns the last attached screenshot only once; a second call without a new attach gives
         * null.
         */
        @Override
        public String getAndClearScreenshot() {
            String attached = screenshot;
            screenshot = null;
            return attached;
        }

        @Override
        public SessionId getSessionId() {
            return sessionId;
        }

        @Override
        public TemporaryFilesystem getTemporaryFileSystem() {
            return TemporaryFilesystem.getDefaultTmpFS();
        }

        @Override
        public void close() {
            driver.quit();
        }
    }
}
