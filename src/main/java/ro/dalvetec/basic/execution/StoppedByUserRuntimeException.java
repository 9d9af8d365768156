/*
 * Unchecked exception that carries a user's stop request out of a running operation, through
 * methods that declare no checked exceptions.
 */
package ro.dalvetec.basic.execution;

/**
 * The user stopped an operation (a transformation, a validation) while it ran.
 */
public class StoppedByUserRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The reason.
   */
  public StoppedByUserRuntimeException(String message) {
    super(message);
  }
}
