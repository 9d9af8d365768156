package ro.dalvetec.net.protocol.http;

/**
 * The HTTP settings a host of the application imposes over the options (the retry policy).
 */
public class HttpConfigRegistry {

  private static final HttpConfigRegistry INSTANCE = new HttpConfigRegistry();

  /**
   * The retry policy, <code>null</code> to follow the options.
   */
  private volatile RetryPolicy retryPolicy;

  private HttpConfigRegistry() {
  }

  /**
   * @return The registry.
   */
  public static HttpConfigRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * @return The retry policy, <code>null</code> to follow the options.
   */
  public RetryPolicy getRetryPolicy() {
    return retryPolicy;
  }

  /**
   * @param retryPolicy The retry policy, <code>null</code> to follow the options.
   */
  public void setRetryPolicy(RetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
  }
}
