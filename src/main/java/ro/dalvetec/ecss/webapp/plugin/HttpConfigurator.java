package ro.dalvetec.ecss.webapp.plugin;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.net.protocol.http.HttpConnectionTimeouts;
import ro.dalvetec.net.protocol.http.abstraction.HttpProtocolSettings;
import ro.dalvetec.net.protocol.http.connection.DefaultCookieStoreProvider;
import ro.dalvetec.net.protocol.http.connection.HttpClientManager;

/**
 * Configures some settings related to the HTTP connections in use by the 
 * current instance of Oxygen Web.
 *
 */
public class HttpConfigurator {
  
  /**
   * Installs some default implementations required to make the 
   * HTTP protocol work in normal environments.
   */
  public void configureDefaults() {
    
    // Both methods set the same global settings to opposite values, so whichever runs last wins.
    // Only this method sets the read timeout: the option is in seconds and becomes milliseconds as
    // a long, e.g. 30 gives 30000.
    HttpClientManager.registerCookieStoreProvider(new WebappCookieStoreProvider());
    HttpProtocolSettings.setAlternateSecurityEnabled(false);
    HttpProtocolSettings.setAlternateProtocolHandlingEnabled(false);
    // Set timeout for read operations.
    HttpConnectionTimeouts.setReadTimeout(Options.getInstance().getIntegerProperty("http.read.timeout.seconds") * 1000L);
  }

  /**
   * Installs some alternate methods to deal with Java setting such 
   * as custom cookie storage or security configuration.
   */
  public void configureAlternate() {
    // The read timeout is left as it was.
    HttpClientManager.registerCookieStoreProvider(new DefaultCookieStoreProvider());
    HttpProtocolSettings.setAlternateSecurityEnabled(true);
    HttpProtocolSettings.setAlternateProtocolHandlingEnabled(true);
  }
}
