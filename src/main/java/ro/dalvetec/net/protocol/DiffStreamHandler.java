package ro.dalvetec.net.protocol;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The stream handler of the URLs that name a files comparison (for example
 * <code>diff:?left=...&amp;right=...</code>). The compared files are named by the query; the
 * comparison itself has no content to read, so the connection supports no input.
 */
public class DiffStreamHandler extends URLStreamHandler {

  /**
   * The protocol handled.
   */
  private final String protocol;

  /**
   * @param protocol The protocol handled.
   */
  public DiffStreamHandler(String protocol) {
    this.protocol = protocol;
  }

  /**
   * @return The protocol handled.
   */
  public String getProtocol() {
    return protocol;
  }

  @Override
  protected URLConnection openConnection(URL u) {
    return new URLConnection(u) {
      @Override
      public void connect() {
        connected = true;
      }
    };
  }
}
