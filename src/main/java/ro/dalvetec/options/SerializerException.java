/*
 * Checked exception that XmlDocumentWriter.write throws when the transformer fails, keeping the
 * TransformerException as its cause.
 */
package ro.dalvetec.options;

/**
 * Thrown when serialized options cannot be written out.
 */
public class SerializerException extends Exception {

  /**
   * Constructor.
   *
   * @param message The message.
   * @param cause The cause.
   */
  public SerializerException(String message, Throwable cause) {
    super(message, cause);
  }
}
