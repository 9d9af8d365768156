/*
 * Holds the details text of a problem, its message and the exception behind it; all three are set
 * once by the constructor and are only read after that.
 */
package ro.dalvetec.document;

/**
 * The details of a reported problem, shown on request beside its message: a stack trace or a
 * longer explanation.
 */
public class DetailedExceptionInfo {

  private final String details;
  private final Throwable exception;
  private final String message;

  /**
   * @param details The details.
   * @param exception The exception the problem comes from, may be <code>null</code>.
   * @param message The message of the problem.
   */
  public DetailedExceptionInfo(String details, Throwable exception, String message) {
    // Stored as given, with no null checks, so any of the three getters may return null.
    this.details = details;
    this.exception = exception;
    this.message = message;
  }

  /**
   * @return The details.
   */
  public String getDetails() {
    return details;
  }

  /**
   * @return The exception the problem comes from, may be <code>null</code>.
   */
  public Throwable getException() {
    return exception;
  }

  /**
   * @return The message of the problem.
   */
  public String getMessage() {
    return message;
  }
}
