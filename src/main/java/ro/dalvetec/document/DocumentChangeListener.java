package ro.dalvetec.document;

import javax.swing.event.DocumentEvent;

/**
 * Told about the changes of a document: when a change starts and finishes, and where it was.
 * Each method does nothing unless overridden.
 */
public interface DocumentChangeListener {
  /**
   * @param offset The offset where the changed text ends (after an insert) or begins.
   */
  default void documentChanged(int offset) {
  }

  /**
   * @param e The change about to be made.
   */
  default void changeStarted(DocumentEvent e) {
  }

  /**
   * @param e The change made.
   */
  default void changeFinished(DocumentEvent e) {
  }
}
