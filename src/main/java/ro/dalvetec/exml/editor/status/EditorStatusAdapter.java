package ro.dalvetec.exml.editor.status;

import ro.dalvetec.exml.editor.EditorStatus;

/**
 * An {@link EditorStatusListener} that does nothing: extend it and override what is needed.
 */
public class EditorStatusAdapter implements EditorStatusListener {

  @Override
  public void caretPositionChanged(int caretLine, int caretColumn) {
  }

  @Override
  public void caretOffsetChanged(int caretOffset) {
  }

  @Override
  public void modifiedStatusChanged(int modifiedStatus) {
  }

  @Override
  public void documentStatusChanged(int lastCaretOffset, String selectedText, EditorStatus status,
      int caretLine, int caretColumn, int caretCount) {
  }
}
