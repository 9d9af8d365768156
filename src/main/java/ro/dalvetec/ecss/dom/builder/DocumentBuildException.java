/*
 * Checked exception reported when a document model cannot be built; it carries a message and,
 * optionally, the underlying cause.
 */
package ro.dalvetec.ecss.dom.builder;

/**
 * Thrown when a document model cannot be built.
 */
public class DocumentBuildException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public DocumentBuildException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public DocumentBuildException(String message, Throwable cause) {
    super(message, cause);
  }
}
