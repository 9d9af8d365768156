/*
 * A checked exception for a save that cannot complete, carrying a message and, optionally, the
 * underlying cause; BaseEditor.saveDocument declares it and BaseEditor.save catches it.
 */
package ro.dalvetec.exml.editor;

/**
 * Thrown when a document cannot be saved.
 */
public class DocumentSaveException extends Exception {

  /**
   * @param message The message.
   */
  public DocumentSaveException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public DocumentSaveException(String message, Throwable cause) {
    super(message, cause);
  }
}
