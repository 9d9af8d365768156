package ro.dalvetec.exml.editor.status;

import ro.dalvetec.exml.editor.EditorStatus;

/**
 * Receives the changes of an editor's status bar: caret, modified state and status message.
 */
public interface EditorStatusListener {

  /**
   * @param caretLine The caret line, 1-based.
   * @param caretColumn The caret column, 1-based.
   */
  void caretPositionChanged(int caretLine, int caretColumn);

  /**
   * @param caretOffset The caret offset.
   */
  void caretOffsetChanged(int caretOffset);

  /**
   * @param modifiedStatus 1 if modified, 0 if not.
   */
  void modifiedStatusChanged(int modifiedStatus);

  /**
   * The whole status changed.
   *
   * @param lastCaretOffset The caret offset.
   * @param selectedText The selected text, <code>null</code> for none.
   * @param status The status message.
   * @param caretLine The caret line.
   * @param caretColumn The caret column.
   * @param caretCount The number of carets.
   */
  void documentStatusChanged(int lastCaretOffset, String selectedText, EditorStatus status,
      int caretLine, int caretColumn, int caretCount);
}
