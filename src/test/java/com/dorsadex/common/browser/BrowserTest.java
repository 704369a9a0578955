/*
 * Unit tests of how each Browser turns a CapabilityContext into DesiredCapabilities. Contexts are
 * written as JSON with single quotes, which Gson's parsing accepts. Option objects are turned back
 * into plain maps through Selenium's JSON converter, so the assertions compare ordinary values.
 * The tests cover the common capabilities with the proxy, the options of Chrome, Firefox, Edge and
 * Internet Explorer, and the desktop and universal browsers.
 */
package com.dorsadex.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorsadex.common.browser.context.CapabilityContext;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.Platform;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.remote.BeanToJsonConverter;
import org.openqa.selenium.remote.DesiredCapabilities;

public class BrowserTest {

    private static CapabilityContext context(String json) {
        return new Gson().fromJson(json, CapabilityContext.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(Object value) {
        // Round-trips the value through Selenium's JSON, so numbers come back as Double (hence 2.0
        // below) and option objects come back as maps.
        return new Gson().fromJson(new BeanToJsonConverter().convert(value), Map.class);
    }

    @Test
    public void commonCapabilitiesCarryTheContextAndCustomCapabilitiesWin() {
        // The context sets maximizeOnStartup to true while customCapabilities sets
        // maximize.on.startup to false. The assertion below shows that the custom value is kept.
        DesiredCapabilities capabilities = new ChromeBrowser().addCommonCapabilities(context("{"
                + "'maximizeOnStartup': true, 'nodeId': 'node-1', 'executorId': {'id': '7'},"
                + "'parentCapabilities': {'a': 'b'},"
                + "'proxyContext': {'host': 'proxy', 'port': 1080, 'username': 'u', 'password': 'p'},"
                + "'customCapabilities': {'maximize.on.startup': false, 'extra': 'x'}}"));

        assertEquals("chrome", capabilities.getBrowserName());
        // No platform is given in the context, yet the common capabilities report WINDOWS.
        assertEquals(Platform.WINDOWS, capabilities.getPlatform());
        assertTrue(capabilities.isJavascriptEnabled());
        assertEquals(ImmutableMap.of("id", "7"), capabilities.getCapability("extra.executor.id"));
        assertEquals(ImmutableMap.of("a", "b"), capabilities.getCapability("extra.parent.browser.capabilities"));
        assertEquals("node-1", capabilities.getCapability("capabilityNodeId"));
        assertEquals(false, capabilities.getCapability("maximize.on.startup"));
        assertEquals("x", capabilities.getCapability("extra"));
        Proxy proxy = (Proxy) capabilities.getCapability("proxy");
        // One host:port serves both SOCKS and HTTP, and the credentials go on the SOCKS side only.
        assertEquals("proxy:1080", proxy.getSocksProxy());
        assertEquals("proxy:1080", proxy.getHttpProxy());
        assertEquals("u", proxy.getSocksUsername());
        assertEquals("p", proxy.getSocksPassword());
    }

    @Test
    public void proxyCredentialsNeedBothUsernameAndPasswordAndAnEmptyProxyIsNone() {
        DesiredCapabilities withUser = new FirefoxBrowser().addCommonCapabilities(
                context("{'proxyContext': {'host': 'proxy', 'port': 1080, 'username': 'u'}}"));
        // A username with no password leaves the SOCKS username unset.
        assertNull(((Proxy) withUser.getCapability("proxy")).getSocksUsername());

        DesiredCapabilities empty = new FirefoxBrowser().addCommonCapabilities(
                context("{'proxyContext': {'host': '', 'port': 0}}"));
        // An empty host with port 0 gives no proxy capability at all, and neither does a port with
        // no host.
        assertNull(empty.getCapability("proxy"));

        DesiredCapabilities portOnly = new FirefoxBrowser().addCommonCapabilities(
                context("{'proxyContext': {'port': 8080}}"));
        assertNull(portOnly.getCapability("proxy"));
    }

    @Test
    public void chromeAppendsFlagsToCustomOptionsAndKeepsAnExplicitW3c() {
        // The flags from startInPrivate and blockImages are appended after the custom --headless
        // argument, in that order. An explicit w3c of true survives, while an empty context gives
        // false.
        DesiredCapabilities capabilities = new ChromeBrowser().addExtraCapabilities(context("{"
                + "'startInPrivate': true, 'blockImages': true,"
                + "'customCapabilities': {'chromeOptions': {'args': ['--headless'], 'experimentalOptions': {'w3c': true}}}}"));

        Map<String, Object> options = json(capabilities.getCapability("chromeOptions"));
        assertEquals(Arrays.asList("--headless", "-incognito", "-blink-settings=imagesEnabled=false"),
                options.get("args"));
        assertEquals(true, options.get("w3c"));
        assertEquals(false, json(new ChromeBrowser().addExtraCapabilities(context("{}"))
                .getCapability("chromeOptions")).get("w3c"));
    }

    @Test
    public void firefoxAddsPrivateArgumentAndBlocksImages() {
        Map<String, Object> options = json(new FirefoxBrowser().addExtraCapabilities(context(
                "{'startInPrivate': true, 'blockImages': true}")).getCapability("moz:firefoxOptions"));

        assertEquals(Collections.singletonList("-private"), options.get("args"));
        // The blockImages pref is set to 2, which reads back as 2.0 because numbers come back as
        // Double.
        assertEquals(2.0, ((Map<?, ?>) options.get("prefs")).get("permissions.default.image"));
    }

    @Test
    public void edgeSendsW3cFromW3cEdgeAndOnlyTheBlockImagesArgument() {
        // Both the string 'TRUE' and the boolean true give w3c true, and an absent w3cEdge gives
        // false. With only blockImages set, the single argument is the blink setting.
        DesiredCapabilities capabilities = new EdgeBrowser().addExtraCapabilities(context(
                "{'blockImages': true, 'customCapabilities': {'w3cEdge': 'TRUE'}}"));

        assertEquals(ImmutableMap.of("w3c", true, "args",
                Collections.singletonList("--blink-settings=imagesEnabled=false")),
                capabilities.getCapability("ms:edgeOptions"));
        assertEquals(false, ((Map<?, ?>) new EdgeBrowser().addExtraCapabilities(context("{}"))
                .getCapability("ms:edgeOptions")).get("w3c"));
        assertEquals(true, ((Map<?, ?>) new EdgeBrowser().addExtraCapabilities(context(
                "{'customCapabilities': {'w3cEdge': true}}")).getCapability("ms:edgeOptions")).get("w3c"));
    }

    @Test
    public void internetExplorerKeepsSwitchesAndReadsNestedOptions() {
        // The IE options sit under an ieOptions key nested inside se:ieOptions. The custom switch
        // comes first, and -private is appended after a space. A custom requireWindowFocus of
        // false overrides the default of true, and ie.forceCreateProcessApi ends up true.
        Map<String, Object> options = json(new InternetExplorerBrowser().addExtraCapabilities(context(
                "{'startInPrivate': true, 'customCapabilities': {'se:ieOptions': {'ieOptions':"
                        + "{'ie.browserCommandLineSwitches': '-foo', 'requireWindowFocus': false}}}}"))
                .getCapability("se:ieOptions"));

        assertEquals("-foo -private", options.get("ie.browserCommandLineSwitches"));
        assertEquals(true, options.get("ie.forceCreateProcessApi"));
        assertEquals(false, options.get("requireWindowFocus"));
        assertEquals(true, json(new InternetExplorerBrowser().addExtraCapabilities(context("{}"))
                .getCapability("se:ieOptions")).get("requireWindowFocus"));
    }

    @Test
    public void desktopHasVersionOne() {
        assertEquals("1.0", new DesktopBrowser().addExtraCapabilities(context("{}")).getVersion());
    }

    @Test
    public void universalSendsTheWholeContextAsJson() {
        CapabilityContext context = context("{'browserType': 'universal', 'customCapabilities': {'k': 'v'}}");
        // The whole context is serialized into one string capability. Parsing that string back
        // gives the same custom capabilities, and because no proxyContext was given, its key does
        // not appear in the text.
        String sent = (String) new UniversalBrowser().addExtraCapabilities(context)
                .getCapability("extra.capabilities.context");

        assertEquals(ImmutableMap.of("k", "v"), context(sent).getCustomCapabilities());
        assertFalse(sent.contains("proxyContext"));
    }
}
