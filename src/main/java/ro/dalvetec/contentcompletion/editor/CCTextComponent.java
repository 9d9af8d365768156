package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;

import javax.swing.text.Document;

/**
 * A text component with content completion: the members its key handlers and completion
 * handlers use.
 */
public interface CCTextComponent {
  /**
   * @return The document.
   */
  Document getDocument();

  /**
   * @return The caret offset.
   */
  int getCaretPosition();

  /**
   * @param position The caret offset.
   */
  void setCaretPosition(int position);

  /**
   * @return The selection start offset.
   */
  int getSelectionStart();

  /**
   * @return The selection end offset.
   */
  int getSelectionEnd();

  /**
   * Processes a key event the way the plain text component does, past the completion handling.
   *
   * @param e The event.
   */
  void superProcessKeyEvent(KeyEvent e);
}
