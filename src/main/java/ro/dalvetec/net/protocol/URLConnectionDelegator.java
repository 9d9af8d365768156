package ro.dalvetec.net.protocol;

import java.net.URLConnection;

/**
 * A URL connection that wraps another one.
 */
public interface URLConnectionDelegator {
  /**
   * @return The wrapped connection.
   */
  URLConnection getDelegateConnection();
}
