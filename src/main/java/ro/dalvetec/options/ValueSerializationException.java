/*
 * Checked exception carrying a message and a cause for a value that cannot be serialized as an
 * option value.
 */
package ro.dalvetec.options;

/**
 * Thrown when a value cannot be serialized because it is not a persistent value.
 */
public class ValueSerializationException extends Exception {

  /**
   * Constructor.
   *
   * @param message The message.
   * @param cause The cause.
   */
  public ValueSerializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
