/*
 * Runs engine commands through HandlersExample.run, which takes a session and a command name,
 * optionally followed by JSON parameters, against sessions that wrap an EngineDriver, mocked
 * HtmlUnit and Internet Explorer drivers, or a real server. Most tests share the EngineDriver held
 * by the instance; JUnit builds a new instance for each test, so its windows, options and driver
 * history start empty every time. The tests read results from the values run returns and from the
 * engine's toString.
 */
package org.openqa.selenium.remote.server.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dorsadex.common.utils.SynchUtils;
import com.dorsadex.examples.HandlersExample;
import com.dorsadex.mfw.engine.EngineDriver;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.mockito.InOrder;
import org.openqa.grid.internal.utils.configuration.StandaloneConfiguration;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.server.SeleniumServer;
import org.openqa.selenium.remote.server.Session;

public class HandlersTest {
    /**
     * Commands given through run reach this engine; its toString is the view of its state that the
     * tests read.
     */
    private final EngineDriver engine = new EngineDriver();
    private final Session session = new HandlersExample.EngineSession(engine);

    private Object run(String command) throws Exception {
        return HandlersExample.run(session, command);
    }

    @Test
    public void htmlUnitSessionOnTheServerClicksAndListsItsWindowsInTheOrderFirstSeen() throws Exception {
        // A page whose button opens a second window named second.
        File page = File.createTempFile("page", ".html");
        Files.write(page.toPath(), "<button id='open' onclick=\"window.open('about:blank', 'second')\">open</button>"
                .getBytes());
        StandaloneConfiguration configuration = new StandaloneConfiguration();
        // The port is set before the server is built from this configuration.
        configuration.port = PortProber.findFreePort();
        SeleniumServer server = new SeleniumServer(configuration);
        // boot starts the server on that port, and the driver below talks to its /wd/hub endpoint.
        server.boot();
        RemoteWebDriver driver = new RemoteWebDriver(
                new URL("http://localhost:" + configuration.port + "/wd/hub"), DesiredCapabilities.htmlUnit());
        try {
            driver.get(page.toURI().toString());
            String first = driver.getWindowHandle();
            driver.findElement(By.id("open")).click();

            // Copied into a list to read the order: the first window comes first, and the click
            // did not move the driver off it.
            ArrayList<String> handles = new ArrayList<>(driver.getWindowHandles());
            assertEquals(2, handles.size());
            assertEquals(first, handles.get(0));
            assertEquals(first, driver.getWindowHandle());
        } finally {
            // Quits the session before stopping the server that serves it, then deletes the page.
            driver.quit();
            server.stop();
            page.delete();
        }
    }

    @Test
    public void windowOrderDropsClosedHandlesAndAppendsNewOnes() throws Exception {
        HtmlUnitDriver driver = mock(HtmlUnitDriver.class);
        // The first call gives A, B, C and the second D, C, so the second call sees A and B closed
        // and D new.
        when(driver.getWindowHandles()).thenReturn(ImmutableSet.of("A", "B", "C"), ImmutableSet.of("D", "C"));
        Session htmlUnit = new HandlersExample.EngineSession(driver);

        assertEquals(Arrays.asList("A", "B", "C"),
                new ArrayList<>((Set<?>) HandlersExample.run(htmlUnit, "GetAllWindowHandles")));
        // C keeps its place from before and D, unseen until now, is appended after it: the order
        // first seen, not the order the driver gave.
        assertEquals(Arrays.asList("C", "D"),
                new ArrayList<>((Set<?>) HandlersExample.run(htmlUnit, "GetAllWindowHandles")));
    }

    @Test
    public void internetExplorerClickTypesNothingFirstAndClicksUnderTheFocusLock() throws Exception {
        WebElement element = mock(WebElement.class);
        Session internetExplorer = new HandlersExample.EngineSession(mock(InternetExplorerDriver.class));
        // The element is registered with the session so that the command can name it by the
        // returned id.
        String id = internetExplorer.getKnownElements().add(element);
        CompletableFuture<Boolean> lockFreeDuringClick = new CompletableFuture<>();
        // During the click another thread tries to take the focus lock: getting it within 200 ms
        // means the lock was free, and a timeout means the click held it.
        doAnswer(click -> {
            CompletableFuture<Boolean> other = CompletableFuture.supplyAsync(() -> {
                try {
                    return SynchUtils.withFocusLock(() -> true);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            try {
                lockFreeDuringClick.complete(other.get(200, TimeUnit.MILLISECONDS));
            } catch (TimeoutException held) {
                lockFreeDuringClick.complete(false);
            }
            return null;
        }).when(element).click();

        HandlersExample.run(internetExplorer, "ClickElement {\"id\": \"" + id + "\"}");

        InOrder order = inOrder(element);
        // An empty sendKeys has to come before the click, and the other thread must not have got
        // the lock during the click.
        order.verify(element).sendKeys("");
        order.verify(element).click();
        assertFalse(lockFreeDuringClick.get());
    }

    @Test
    public void elementFocusFocusesTheFoundElement() throws Exception {
        // The test expects the first element found to get id 0, which ElementFocus then names.
        run("FindElement {\"using\": \"id\", \"value\": \"search\"}");

        assertEquals(true, run("ElementFocus {\"id\": \"0\"}"));
        // The engine's toString shows the focused element with its locator, By.id: search.
        assertTrue(engine.toString().contains("focused=Element{By.id: search"));
    }

    @Test
    public void windowHandlesBySelectorMatchUrlOrBrowserType() throws Exception {
        // Each GetBrowser opens a new window, numbered in order: window-1, then window-2.
        run("GetBrowser {\"url\": \"https://shop.example/cart\", \"browserType\": \"chrome\"}");
        run("GetBrowser {\"url\": \"https://shop.example/report\", \"browserType\": \"firefox\"}");

        // report occurs only in the second URL; chrome matches the first window's browser type,
        // not any URL.
        assertEquals(Collections.singleton("window-2"), run("GetAllWindowHandlesBySelector {\"selector\": \"report\"}"));
        assertEquals(Collections.singleton("window-1"), run("GetAllWindowHandlesBySelector {\"selector\": \"chrome\"}"));
    }

    @Test
    public void asyncScriptResultIsWhatTheScriptCalledBackWith() throws Exception {
        // The script calls the callback, arguments[1], at once with 41 + 1, so the result is ready
        // before it is fetched.
        run("ExecuteAsyncScript {\"script\": \"arguments[1](arguments[0] + 1)\", \"args\": [41]}");

        // JavaScript arithmetic gives a double, hence 42.0.
        assertEquals(42.0, run("GetAsyncScriptExecutionResult {\"scriptTimeout\": 1000}"));
    }

    @Test
    public void getBrowserOpensTheUrlInANewWindow() throws Exception {
        run("GetBrowser {\"url\": \"https://shop.example/cart\", \"browserType\": \"chrome\"}");

        // The new window becomes the current one, so GetCurrentUrl reads its URL.
        assertEquals("window-1", engine.getWindowHandle());
        assertEquals("https://shop.example/cart", run("GetCurrentUrl"));
    }

    @Test
    public void setOptionSetsTheDriversOption() throws Exception {
        // The value is the string true, stored under the option's name.
        run("SetOption {\"name\": \"highlight\", \"value\": \"true\"}");

        assertTrue(engine.toString().contains("options={highlight=true}"));
    }

    @Test
    public void switchDriverGivesTheCommandsToTheNamedDriver() throws Exception {
        run("GetBrowser {\"url\": \"https://shop.example/cart\", \"browserType\": \"chrome\"}");
        // Windows belong to the driver that opened them, so the desktop driver, which opened none,
        // lists no handles.
        run("SwitchDriver {\"driver\": \"desktop\"}");

        assertEquals(Collections.emptySet(), run("GetAllWindowHandles"));
    }

    @Test
    public void switchToPreviousDriverReturnsToTheDriverBeforeTheSwitch() throws Exception {
        run("GetBrowser {\"url\": \"https://shop.example/cart\", \"browserType\": \"chrome\"}");
        run("SwitchDriver {\"driver\": \"desktop\"}");
        // Back on the driver used before the switch, whose window-1 from GetBrowser is listed
        // again.
        run("SwitchToPreviousDriver");

        assertEquals(Collections.singleton("window-1"), run("GetAllWindowHandles"));
    }

    /**
     * Bad parameters surface as the plain Java exceptions of reading them, not as
     * WebDriverException.
     */
    @Test
    public void missingOrMistypedParametersAreRefused() throws Exception {
        try {
            run("GetAsyncScriptExecutionResult {}");
            fail("a missing scriptTimeout was taken");
        } catch (NullPointerException expected) {
            // unboxing the absent value
        }
        try {
            run("SetOption {\"name\": \"highlight\", \"value\": true}");
            fail("a boolean value was taken");
        } catch (ClassCastException expected) {
            // options are strings
        }
    }
}
