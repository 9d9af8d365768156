/*
 * Checked exception that carries, besides its message, a retryable flag telling the outside
 * service whether calling again may succeed. Both constructors require the flag, and the second
 * also keeps the underlying cause.
 */
package ro.dalvetec.exml.plugin.ai;

/**
 * Thrown by a function the application offers to an outside service (an AI assistant) when it
 * cannot do what was asked. The message is given back to the service.
 */
@SuppressWarnings("serial")
public class ExternalServiceException extends Exception {

  /**
   * Fixed at construction; never derived from the cause.
   */
  private final boolean retryable;

  /**
   * @param message The message given back to the service.
   * @param retryable <code>true</code> when calling again may succeed.
   */
  public ExternalServiceException(String message, boolean retryable) {
    super(message);
    this.retryable = retryable;
  }

  /**
   * @param message The message given back to the service.
   * @param cause The cause.
   * @param retryable <code>true</code> when calling again may succeed.
   */
  public ExternalServiceException(String message, Throwable cause, boolean retryable) {
    super(message, cause);
    this.retryable = retryable;
  }

  /**
   * @return <code>true</code> when calling again may succeed.
   */
  public boolean isRetryable() {
    return retryable;
  }
}
