/*
 * Checked exception thrown when the validation of a set of files has to stop, as
 * DefaultFilesValidator does for an unreadable file when failOnUnreadable is true.
 */
package ro.dalvetec.exml.project.validation;

/**
 * The validation of a set of files could not go on.
 */
public class FilesValidationException extends Exception {

  /**
   * Constructor.
   *
   * @param message Why.
   * @param cause The cause, <code>null</code> if none.
   */
  public FilesValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
