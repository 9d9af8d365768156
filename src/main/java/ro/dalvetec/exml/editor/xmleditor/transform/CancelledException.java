/*
 * Signals that the user stopped an operation. It is a checked exception, so callers must catch or
 * declare it.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

/**
 * Thrown when the user cancels an operation.
 */
public class CancelledException extends Exception {

  /**
   * Constructor.
   */
  public CancelledException() {
    super();
  }

  /**
   * @param message The message.
   */
  public CancelledException(String message) {
    super(message);
  }
}
