/*
 * Checks the two HTTP setups of the web application, which write to static settings shared by all
 * HTTP code. configureDefaults takes the read timeout from the options in seconds and turns
 * alternate security off. It also installs a cookie store provider that keeps one store per
 * session id. configureAlternate switches back to the default cookie store provider and enables
 * alternate protocol handling, keeping the timeout.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.net.protocol.http.HttpConnectionTimeouts;
import ro.dalvetec.net.protocol.http.abstraction.HttpProtocolSettings;
import ro.dalvetec.net.protocol.http.connection.DefaultCookieStoreProvider;
import ro.dalvetec.net.protocol.http.connection.HttpClientManager;

/**
 * The HTTP connection defaults of the web application.
 */
public class HttpConfiguratorTest {

  /**
   * The web application uses a cookie store per user session and the read timeout option.
   */
  @Test
  public void testWebappDefaults() {
    // 30 seconds here becomes 30000 milliseconds in the timeout settings.
    Options.getInstance().setIntegerProperty("http.read.timeout.seconds", 30);
    HttpConfigurator configurator = new HttpConfigurator();
    configurator.configureDefaults();
    assertEquals(30000L, HttpConnectionTimeouts.getReadTimeout());
    assertFalse(HttpProtocolSettings.isAlternateSecurityEnabled());
    assertTrue(HttpClientManager.getCookieStoreProvider() instanceof WebappCookieStoreProvider);
    WebappCookieStoreProvider cookies = (WebappCookieStoreProvider) HttpClientManager.getCookieStoreProvider();
    // The same id gives the same store and different ids give different ones, so sessions do not
    // share cookies.
    assertSame(cookies.getCookieStore("s1"), cookies.getCookieStore("s1"));
    assertNotSame(cookies.getCookieStore("s1"), cookies.getCookieStore("s2"));

    // Run after configureDefaults, so the timeout set there must survive the switch.
    configurator.configureAlternate();
    assertTrue(HttpClientManager.getCookieStoreProvider() instanceof DefaultCookieStoreProvider);
    assertTrue(HttpProtocolSettings.isAlternateProtocolHandlingEnabled());
    assertEquals(30000L, HttpConnectionTimeouts.getReadTimeout());
  }
}
