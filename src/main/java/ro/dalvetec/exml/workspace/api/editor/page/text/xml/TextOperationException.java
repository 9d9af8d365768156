/*
 * A checked exception holding the message and the underlying cause of a failed text change, so
 * callers must catch or declare it.
 */
package ro.dalvetec.exml.workspace.api.editor.page.text.xml;

/**
 * An operation on the text of a page failed.
 */
public class TextOperationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The problem.
   * @param cause The cause.
   */
  public TextOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
