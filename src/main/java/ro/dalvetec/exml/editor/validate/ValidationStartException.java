/*
 * A checked exception, thrown when a validation cannot start because the document is held by
 * another operation.
 */
package ro.dalvetec.exml.editor.validate;

/**
 * Thrown when a validation cannot start (another operation holds the document).
 */
public class ValidationStartException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The reason.
   */
  public ValidationStartException(String message) {
    super(message);
  }
}
