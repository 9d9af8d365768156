/*
 * An exception that holds a message and, kept apart from it, the name of a document;
 * getDocumentName returns that name as given, null included.
 */
package ro.dalvetec.diff.factory;

/**
 * Thrown by a diff algorithm that cannot handle a document (for example an XML algorithm given a
 * document that is not well-formed); the caller may fall back to another algorithm.
 */
public class CannotHandleException extends Exception {

  /**
   * The name of the document that could not be handled.
   */
  private final String documentName;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param documentName The name of the document that could not be handled.
   */
  public CannotHandleException(String message, String documentName) {
    super(message);
    // The name is stored apart from the message, so callers need not parse the text to learn which
    // document failed.
    this.documentName = documentName;
  }

  /**
   * @return The name of the document that could not be handled.
   */
  public String getDocumentName() {
    return documentName;
  }
}
