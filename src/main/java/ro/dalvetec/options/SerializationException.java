/*
 * Checked exception for a failure to turn an object into XML text;
 * PersistenceSerializer.writeObject throws it in place of a TransformerException.
 */
package ro.dalvetec.options;

/**
 * A persistent object cannot be turned into XML.
 */
public class SerializationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The problem.
   * @param cause The cause.
   */
  public SerializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
