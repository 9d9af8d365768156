package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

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
    if (reached != null) {
      return;
    }
    URLConnection conn = delegateConnection;
    for (int i = 0; i <= MAX_REDIRECTS; i++) {
      if (conn instanceof HttpURLConnection) {
        ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
        int code = ((HttpURLConnection) conn).getResponseCode();
        String location = conn.getHeaderField("Location");
        if (code >= 300 && code < 400 && location != null) {
          URL next = new URL(conn.getURL(), location);
          ((HttpURLConnection) conn).disconnect();
          conn = next.openConnection();
          continue;
        }
      } else {
        conn.connect();
      }
      reached = conn;
      return;
    }
    throw new IOException("Too many redirects from " + delegateConnection.getURL());
  }

  @Override
  public URL getURL() {
    return reached != null ? reached.getURL() : super.getURL();
  }

  @Override
  public java.io.InputStream getInputStream() throws IOException {
    connect();
    return reached.getInputStream();
  }

  @Override
  public String getHeaderField(String name) {
    return reached != null ? reached.getHeaderField(name) : super.getHeaderField(name);
  }
}
