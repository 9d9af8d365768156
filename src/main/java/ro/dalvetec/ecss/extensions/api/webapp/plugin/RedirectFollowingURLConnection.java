/*
 * Resolves HTTP redirects by hand: connect walks a chain of HttpURLConnections with automatic
 * following turned off, opening a new connection for each Location header. Each new connection
 * gets the first connection's timeouts, cache flag, if-modified-since value and request headers.
 * The last connection is kept in reached, and the response getters read from it once it is set and
 * from the delegate before that. getInputStream calls connect first, so reading always starts
 * after the chain has been resolved.
 */
package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * A connection that follows the HTTP redirects of its target, also those that switch between
 * http and https (which HttpURLConnection does not follow), up to a limit. {@link #getURL()}
 * gives the location finally reached.
 */
public class RedirectFollowingURLConnection extends FilterURLConnection {
  /**
   * The most redirects followed.
   */
  public static final int MAX_REDIRECTS = 10;

  /**
   * The location finally reached, <code>null</code> before connecting.
   */
  private URLConnection reached;

  /**
   * @param delegateConnection The connection to the first location.
   */
  public RedirectFollowingURLConnection(URLConnection delegateConnection) {
    super(delegateConnection);
  }

  @Override
  public void connect() throws IOException {
    // Once a final connection has been found, later calls do nothing, so connect can be called
    // again safely.
    if (reached != null) {
      return;
    }
    URLConnection conn = delegateConnection;
    // Taken before the first getResponseCode, because URLConnection refuses to return request
    // properties once it has connected.
    Map<String, List<String>> requestHeaders = delegateConnection.getRequestProperties();
    // The bound is inclusive: i = 0 is the first request, so up to 10 redirects are followed, and
    // an 11th redirect response ends the loop and falls through to the throw.
    for (int i = 0; i <= MAX_REDIRECTS; i++) {
      // Only HTTP connections can redirect; any other kind is connected once and taken as final.
      if (conn instanceof HttpURLConnection) {
        ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
        // Automatic following is turned off first, because getResponseCode connects and the 3xx
        // response must be seen here, not followed by the JDK.
        int code = ((HttpURLConnection) conn).getResponseCode();
        String location = conn.getHeaderField("Location");
        // A 3xx response with no Location header is treated as final and kept as the reached
        // connection.
        if (code >= 300 && code < 400 && location != null) {
          URL next = new URL(conn.getURL(), location);
          if (!"http".equalsIgnoreCase(next.getProtocol())
              && !"https".equalsIgnoreCase(next.getProtocol())) {
            // Only http and https may be followed; any other scheme stops the chain with an error
            // and leaves reached null.
            throw new IOException("Redirect to unsupported location " + next);
          }
          ((HttpURLConnection) conn).disconnect();
          // A fresh connection per hop is what lets a redirect switch between http and https.
          conn = next.openConnection();
          // The settings are read from the first connection, so every hop runs with the options
          // the caller set before connecting.
          conn.setConnectTimeout(delegateConnection.getConnectTimeout());
          conn.setReadTimeout(delegateConnection.getReadTimeout());
          conn.setUseCaches(delegateConnection.getUseCaches());
          conn.setIfModifiedSince(delegateConnection.getIfModifiedSince());
          for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
            for (String value : header.getValue()) {
              // Uses add rather than set, so headers that have several values keep all of them.
              conn.addRequestProperty(header.getKey(), value);
            }
          }
          // Goes back to the loop head, where the new connection has following turned off and is
          // then connected by getResponseCode.
          continue;
        }
      } else {
        conn.connect();
      }
      // An HTTP connection is already connected by getResponseCode, so it can be stored without
      // calling connect again.
      reached = conn;
      return;
    }
    throw new IOException("Too many redirects from " + delegateConnection.getURL());
  }

  @Override
  public URL getURL() {
    // Before connect this is the first URL; after it, the location finally reached.
    return reached != null ? reached.getURL() : super.getURL();
  }

  @Override
  public java.io.InputStream getInputStream() throws IOException {
    // Resolves the redirects first, so reached is set below unless connect threw.
    connect();
    return reached.getInputStream();
  }

  @Override
  public String getHeaderField(String name) {
    // Before connect this asks the first connection; for an HTTP delegate that may connect it on
    // its own.
    return reached != null ? reached.getHeaderField(name) : super.getHeaderField(name);
  }

  @Override
  public String getContentType() {
    return reached != null ? reached.getContentType() : super.getContentType();
  }

  @Override
  public int getContentLength() {
    return reached != null ? reached.getContentLength() : super.getContentLength();
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    return reached != null ? reached.getHeaderFields() : super.getHeaderFields();
  }

  @Override
  public String getHeaderField(int n) {
    return reached != null ? reached.getHeaderField(n) : super.getHeaderField(n);
  }

  @Override
  public String getHeaderFieldKey(int n) {
    return reached != null ? reached.getHeaderFieldKey(n) : super.getHeaderFieldKey(n);
  }

  @Override
  public String getContentEncoding() {
    return reached != null ? reached.getContentEncoding() : super.getContentEncoding();
  }

  @Override
  public long getContentLengthLong() {
    return reached != null ? reached.getContentLengthLong() : super.getContentLengthLong();
  }

  @Override
  public long getLastModified() {
    return reached != null ? reached.getLastModified() : super.getLastModified();
  }
}
