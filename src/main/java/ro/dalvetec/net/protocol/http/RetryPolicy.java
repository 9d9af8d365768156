package ro.dalvetec.net.protocol.http;

/**
 * Whether the HTTP requests that failed with a recoverable error are sent again.
 */
public class RetryPolicy {
  /**
   * <code>true</code> to send again.
   */
  private final boolean autoRetryEnabled;

  /**
   * Constructor.
   *
   * @param autoRetryEnabled <code>true</code> to send again the requests that failed with a
   *                         recoverable error.
   */
  public RetryPolicy(boolean autoRetryEnabled) {
    this.autoRetryEnabled = autoRetryEnabled;
  }

  /**
   * @return <code>true</code> to send again the requests that failed with a recoverable error.
   */
  public boolean isAutoRetryEnabled() {
    return autoRetryEnabled;
  }
}
