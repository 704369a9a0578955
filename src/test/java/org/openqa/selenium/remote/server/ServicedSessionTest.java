/*
 * Begins real headless Chrome sessions through BeginSession, then checks the session it stores in
 * ActiveSessions: the driver address in its capabilities and its answer, the history an incognito
 * start leaves, commands run through ActiveSessionCommandExecutor, and that ending it ends
 * chromedriver and the browsers below it. Every Chrome test ends its session by invalidating it.
 * Other tests build a ServicedSession around mocked DriverService and SessionCodec to check that
 * failed stop steps do not stop the others and are reported together, and that the begin-session
 * actions do nothing when their inputs are absent. A mocked ActiveSession checks the per-command
 * timeouts the executor attaches to requests.
 */
package org.openqa.selenium.remote.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.dorsadex.common.browser.ChromeBrowser;
import com.dorsadex.common.browser.context.CapabilityContext;
import com.dorsadex.common.utils.ProcessUtils;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.remote.BeanToJsonConverter;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.Dialect;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.remote.http.HttpMethod;
import org.openqa.selenium.remote.http.HttpRequest;
import org.openqa.selenium.remote.http.HttpResponse;
import org.openqa.selenium.remote.service.DriverService;

/**
 * Chrome sessions begun by the project's BeginSession, as the server's POST /session runs it,
 * with Debian's chromedriver (surefire sets webdriver.chrome.driver).
 */
public class ServicedSessionTest {
    /**
     * Sessions expire after five minutes without use; the tests invalidate theirs at once, and the
     * process test shows that invalidating also stops the driver.
     */
    private final ActiveSessions sessions = new ActiveSessions(5, TimeUnit.MINUTES);

    /**
     * Builds capabilities from a CapabilityContext the way ChromeBrowser does, posts them as
     * desiredCapabilities to BeginSession and looks the new session up by the id in the JSON
     * answer.
     */
    private ActiveSession beginChrome(boolean startInPrivate) throws Exception {
        // Gson's fromJson reads leniently, so single quotes are accepted; headless lets Chrome run
        // without a display, and no-sandbox is commonly needed when Chrome runs as root or in a
        // container.
        CapabilityContext context = new Gson().fromJson("{'customCapabilities': {'chromeOptions':"
                + "{'args': ['--headless', '--no-sandbox']}}}", CapabilityContext.class);
        context.setStartInPrivate(startInPrivate);
        ChromeBrowser chrome = new ChromeBrowser();
        Map<String, ?> capabilities = chrome.addCommonCapabilities(context)
                .merge(chrome.addExtraCapabilities(context)).asMap();

        HttpRequest request = new HttpRequest(HttpMethod.POST, "/session");
        request.setContent(new BeanToJsonConverter()
                .convert(ImmutableMap.of("desiredCapabilities", capabilities)).getBytes(UTF_8));
        HttpResponse response = new HttpResponse();
        // BeginSession writes its JSON answer into the response and registers the session in
        // sessions, which is why the lookup by id below finds it.
        new BeginSession(sessions).execute(request, response);

        Map<?, ?> answer = new Gson().fromJson(response.getContentString(), Map.class);
        ActiveSession session = sessions.get(new SessionId((String) answer.get("sessionId")));
        // The driver address has to appear both in the stored capabilities and in the value
        // returned to the client.
        assertEquals(session.getCapabilities().get("extra.remote.browser.driver.address"),
                ((Map<?, ?>) answer.get("value")).get("extra.remote.browser.driver.address"));
        return session;
    }

    /**
     * Counts the entries in the tab's history; a fresh session has one.
     */
    private static Object historyLength(ActiveSession session) {
        return ((JavascriptExecutor) session.getWrappedDriver())
                .executeScript("return window.history.length");
    }

    @Test
    public void newChromeSessionAnswersWithItsDriverAddress() throws Exception {
        ActiveSession session = beginChrome(false);
        try {
            // The written address is expected to be the URL of the session's chromedriver service.
            assertEquals(session.getUrl().toString(),
                    session.getCapabilities().get("extra.remote.browser.driver.address"));
            assertEquals(1L, historyLength(session));
        } finally {
            sessions.invalidate(session.getId());
        }
    }

    @Test
    public void incognitoSessionVisitsTheExtensionsPageAndComesBack() throws Exception {
        ActiveSession session = beginChrome(true);
        try {
            // An incognito start is expected to visit the extensions page and go back, leaving the
            // tab on data:, with three history entries instead of one.
            assertEquals("data:,", session.getWrappedDriver().getCurrentUrl());
            assertEquals(3L, historyLength(session));
        } finally {
            sessions.invalidate(session.getId());
        }
    }

    @Test
    public void sessionsOwnDriverRunsCommandsAndNewSessionIsAnsweredOnce() throws Exception {
        ActiveSession session = beginChrome(false);
        try {
            WebDriver driver = session.getWrappedDriver();
            driver.get("data:text/html,<title>served</title>");
            assertEquals("served", driver.getTitle());

            // The executor wraps a session that is already running: the first newSession answers
            // with that session's id, and a second one is refused with WebDriverException.
            ActiveSessionCommandExecutor executor = new ActiveSessionCommandExecutor(session);
            assertEquals(session.getId().toString(),
                    executor.execute(new Command(null, "newSession")).getSessionId());
            try {
                executor.execute(new Command(null, "newSession"));
                fail("a second newSession was answered");
            } catch (WebDriverException expected) {
                // the session already runs
            }
        } finally {
            sessions.invalidate(session.getId());
        }
    }

    @Test
    public void stoppingTheSessionLeavesNoDriverOrBrowserProcess() throws Exception {
        ActiveSession session = beginChrome(false);
        // Finds chromedriver by the port in the session URL and lists its descendants before
        // invalidating, because once chromedriver has exited they can no longer be reached through
        // it.
        ProcessHandle chromedriver = ProcessHandle.of(ProcessUtils.getProcessByPort(session.getUrl())).get();
        List<ProcessHandle> browsers = chromedriver.descendants().collect(Collectors.toList());
        // Without at least one browser process the exit checks below would pass with nothing
        // checked.
        assertFalse(browsers.isEmpty());

        sessions.invalidate(session.getId());

        for (ProcessHandle process : browsers) {
            // onExit().get throws TimeoutException if a process still runs after 10 seconds.
            process.onExit().get(10, TimeUnit.SECONDS);
        }
        chromedriver.onExit().get(10, TimeUnit.SECONDS);
    }

    /**
     * OSS for both dialects and an empty capability map, with a fresh random id on each call.
     */
    private static ServicedSession sessionOf(DriverService service, SessionCodec codec) throws Exception {
        return new ServicedSession(service, Dialect.OSS, Dialect.OSS, codec,
                new SessionId(UUID.randomUUID().toString()), Collections.emptyMap());
    }

    @Test
    public void failingStopStepsDoNotStopTheOthers() throws Exception {
        int port = PortProber.findFreePort();
        // Starts a python process that starts a 60-second sleep child and then listens on the
        // chosen port, so the mocked service URL leads to a process that has a child.
        Process driver = new ProcessBuilder("python3", "-c", "import socket, subprocess, time\n"
                + "child = subprocess.Popen(['sleep', '60'])\n"
                + "s = socket.socket(); s.bind(('127.0.0.1', " + port + ")); s.listen(); child.wait()").start();
        try {
            // The child is started before the socket binds, so once the port is up the sleep child
            // exists and can be found among the descendants.
            PortProber.waitForPortUp(port, 10, TimeUnit.SECONDS);
            ProcessHandle child = driver.toHandle().descendants()
                    .filter(p -> p.info().command().orElse("").endsWith("sleep")).findFirst().get();
            DriverService service = mock(DriverService.class);
            when(service.getUrl()).thenReturn(new URL("http://localhost:" + port));
            // The service stop throws and so does every codec call, so stop meets two failures.
            doThrow(new IllegalStateException("service")).when(service).stop();
            SessionCodec codec = mock(SessionCodec.class);
            doThrow(new IllegalStateException("quit")).when(codec).handle(any(), any());

            try {
                sessionOf(service, codec).stop();
                fail("the failed steps were not reported");
            } catch (WebDriverException expected) {
                // stop still runs its other steps and then throws one WebDriverException that
                // carries both failures as suppressed exceptions.
                assertEquals(2, expected.getSuppressed().length);
            }
            // The sleep child still ends, so the process found behind the service port is ended
            // despite the two failures.
            child.onExit().get(10, TimeUnit.SECONDS);
        } finally {
            // Also ends the listener when the test fails before stop.
            driver.destroyForcibly();
        }
    }

    @Test
    public void noAddressIsWrittenWithoutAServiceUrlAndIncognitoIsReadOnlyFromChromeOptionsArgs() throws Exception {
        SessionCodec codec = mock(SessionCodec.class);
        // A mocked ChromeDriverService returns null from getUrl, so the address action has no URL
        // to write.
        ServicedSession session = sessionOf(mock(ChromeDriverService.class), codec);

        new BeginSessionRemoteAddressAction(session).process();
        assertFalse(session.getCapabilities().containsKey("extra.remote.browser.driver.address"));

        // -incognito appears only outside chromeOptions.args, as a top-level args entry and as the
        // binary value, so the extensions action is expected to find no incognito flag and make no
        // codec call.
        NewSessionPayload payload = new NewSessionPayload(ImmutableMap.of("desiredCapabilities", ImmutableMap.of(
                "args", Collections.singletonList("-incognito"),
                "chromeOptions", ImmutableMap.of("binary", "-incognito"))));
        new BeginSessionEnableChromeExtensionsAction(session, payload).process();
        verifyNoInteractions(codec);
    }

    @Test
    public void timeoutsAreChosenByCommandTypeAndSetBySetTimeout() throws Exception {
        // The mocked session records the timeoutValue attribute of each request and answers every
        // command with an OSS success.
        ActiveSession session = mock(ActiveSession.class);
        when(session.getUpstreamDialect()).thenReturn(Dialect.W3C);
        when(session.getDownstreamDialect()).thenReturn(Dialect.OSS);
        List<Object> timeouts = new ArrayList<>();
        doAnswer(call -> {
            timeouts.add(call.<HttpRequest>getArgument(0).getAttribute("timeoutValue"));
            call.<HttpResponse>getArgument(1).setContent("{\"status\": 0, \"value\": null}".getBytes(UTF_8));
            return null;
        }).when(session).execute(any(), any());
        ActiveSessionCommandExecutor executor = new ActiveSessionCommandExecutor(session);
        SessionId id = new SessionId("s");

        // Sets this executor's script timeout to 1234 ms; the implicit value leaves every recorded
        // timeout unchanged.
        executor.execute(new Command(id, "setTimeout", ImmutableMap.of("script", 1234L, "implicit", 5)));
        executor.execute(new Command(id, "executeAsyncScript", ImmutableMap.of("script", "", "args", Collections.emptyList())));
        executor.execute(new Command(id, "findElement", ImmutableMap.of("using", "id", "value", "x")));
        executor.execute(new Command(id, "clickElement", ImmutableMap.of("id", "1")));

        // A fresh executor does not see the 1234 set on the first one.
        new ActiveSessionCommandExecutor(session).execute(
                new Command(id, "executeAsyncScript", ImmutableMap.of("script", "", "args", Collections.emptyList())));

        // Traced call by call: setTimeout itself 60000, the async script 1234 from the script
        // timeout just set, findElement 50000, clickElement 0, and 60000 on the fresh executor.
        assertEquals(Arrays.asList(60000, 1234, 50000, 0, 60000), timeouts);
    }
}
