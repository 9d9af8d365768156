package ro.dalvetec.exml.editor;

/**
 * Exception in the current editor operations.
 */
public class EditorException extends Exception {

  /**
   * Constructor.
   * 
   * @param message Exception's message
   * @param cause Exception's cause.
   */
  public EditorException(String message, Throwable cause) {
    // The cause is kept so the underlying failure stays attached to this exception.
    super(message, cause);
  }

  /**
   * Constructor.
   *
   * @param message Exception's message
   */
  public EditorException(String message) {
    super(message);
  }

}
