package ro.dalvetec.exml.editor.pagetext;

import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The text area of a Text page (implemented by the text page engine): the text components
 * showing the document, with their stripes, highlights and compound edits.
 */
public interface TextArea {

  /** @return The text component that has or last had the focus. */
  JTextComponent getActiveComponent();

  /** @return The document. */
  Document getDocument();

  /** @return The caret of the active component. */
  Caret getCaret();

  /** @return The selection start. */
  int getSelectionStart();

  /** @return The selection end. */
  int getSelectionEnd();

  /** @param offset The selection start. */
  void setSelectionStart(int offset);

  /** @param offset The selection end. */
  void setSelectionEnd(int offset);

  /** @param visible <code>true</code> to show the folding stripe. */
  void setVisibleFoldStripe(boolean visible);

  /** @param visible <code>true</code> to highlight the caret line. */
  void setVisibleLineHighlight(boolean visible);

  /**
   * Adds a highlight.
   *
   * @param layer The highlight layer.
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param painterInfo How it is painted.
   * @param ignoreAlreadyHighlighted <code>true</code> to add it even if the range is highlighted.
   *
   * @return The highlight tag.
   */
  Object addHighlight(String layer, int startOffset, int endOffset, Object painterInfo, boolean ignoreAlreadyHighlighted);

  /** Starts an edit undone in one step. */
  void beginCompoundUndoableEdit();

  /** Ends the edit started by {@link #beginCompoundUndoableEdit()}. */
  void endCompoundUndoableEdit();

  /**
   * @param systemIdProvider Gives the system ID the content is reported under.
   */
  void setSystemIdProvider(ro.dalvetec.basic.io.SystemIdProvider systemIdProvider);

  /**
   * @param fireCaretUpdates <code>false</code> to stop telling the caret listeners.
   */
  void setFireCaretUpdates(boolean fireCaretUpdates);
}
