/*
 * Unchecked exception, being an IllegalArgumentException, that carries only a message about a map
 * entry that cannot be stored.
 */
package ro.dalvetec.options;

/**
 * Thrown when a value that cannot be persisted is put in a persistent map.
 */
public class InvalidMapEntryException extends IllegalArgumentException {
  /**
   * Constructor.
   *
   * @param message The message.
   */
  public InvalidMapEntryException(String message) {
    super(message);
  }
}
