/*
 * Checked exception for an editor operation that cannot be carried out; the two-argument form
 * keeps the underlying failure as its cause.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

/**
 * Thrown when an XML editor operation cannot be done.
 */
public class XMLOperationException extends Exception {

  /**
   * @param message The message.
   */
  public XMLOperationException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public XMLOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
