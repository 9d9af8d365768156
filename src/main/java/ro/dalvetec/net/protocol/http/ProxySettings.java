package ro.dalvetec.net.protocol.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.config.AuthSchemes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.NotifyableMap;

/**
 * The proxy of the HTTP connections: the one the proxy selector of the JVM gives for a URL (the
 * system proxies unless the JVM proxy properties say otherwise).
 */
public class ProxySettings {

  private static final Logger logger = LoggerFactory.getLogger(ProxySettings.class.getName());

  /**
   * The authentication schemes tried with servers and proxies, the preferred first.
   */
  public static final List<String> PREFERRED_AUTH_SCHEMES = Collections.unmodifiableList(Arrays.asList(
      AuthSchemes.SPNEGO, AuthSchemes.KERBEROS, AuthSchemes.NTLM, AuthSchemes.DIGEST, AuthSchemes.BASIC));

  /**
   * A proxy host and port.
   */
  public static class ProxyInfo {
    /**
     * The host.
     */
    public final String host;
    /**
     * The port.
     */
    public final int port;

    /**
     * Constructor.
     *
     * @param host The host.
     * @param port The port.
     */
    public ProxyInfo(String host, int port) {
      this.host = host;
      this.port = port;
    }

    @Override
    public String toString() {
      return host + ":" + port;
    }
  }

  private ProxySettings() {
  }

  /**
   * Makes the JVM use the proxies of the system, unless proxies are set through the JVM proxy
   * properties.
   */
  public static void initialize() {
    if (System.getProperty("http.proxyHost") == null && System.getProperty("https.proxyHost") == null
        && System.getProperty("socksProxyHost") == null && System.getProperty("java.net.useSystemProxies") == null) {
      System.setProperty("java.net.useSystemProxies", "true");
    }
  }

  /**
   * @param options The options of the application.
   * @param url     The URL to connect to, may be <code>null</code>.
   * @return The HTTP proxy to connect through, <code>null</code> for a direct connection.
   */
  public static ProxyInfo getProxyInfo(NotifyableMap options, URL url) {
    ProxySelector selector = ProxySelector.getDefault();
    if (url == null || selector == null) {
      return null;
    }
    try {
      for (Proxy proxy : selector.select(url.toURI())) {
        if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
          InetSocketAddress address = (InetSocketAddress) proxy.address();
          return new ProxyInfo(address.getHostString(), address.getPort());
        }
      }
    } catch (URISyntaxException | IllegalArgumentException e) {
      logger.debug("No proxy for " + url + ": " + e.getMessage());
    }
    return null;
  }
}
