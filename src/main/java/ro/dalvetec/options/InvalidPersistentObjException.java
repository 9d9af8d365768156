/*
 * Checked exception that carries only a message, for a persistent object whose values cannot be
 * stored.
 */
package ro.dalvetec.options;

/**
 * Thrown when a persistent object holds values that cannot be stored.
 */
public class InvalidPersistentObjException extends Exception {
  /**
   * Constructor.
   *
   * @param message The message.
   */
  public InvalidPersistentObjException(String message) {
    super(message);
  }
}
