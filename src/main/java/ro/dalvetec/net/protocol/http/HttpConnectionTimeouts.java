package ro.dalvetec.net.protocol.http;

/**
 * The timeouts of the HTTP connections, in milliseconds.
 */
public class HttpConnectionTimeouts {
  /**
   * Read timeout, in milliseconds; 0 means no timeout.
   */
  private static volatile long readTimeout;

  /**
   * Utility class.
   */
  private HttpConnectionTimeouts() {
  }

  /**
   * @param readTimeoutMs The read timeout, in milliseconds; 0 means no timeout.
   */
  public static void setReadTimeout(long readTimeoutMs) {
    readTimeout = readTimeoutMs;
  }

  /**
   * @return The read timeout, in milliseconds; 0 means no timeout.
   */
  public static long getReadTimeout() {
    return readTimeout;
  }
}
