package ro.dalvetec.document;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.outline.LiveTreeModel;

/**
 * A text document that text components bind to, read by lines. Lines are counted from 1.
 */
public interface ComponentBindableDocument extends Document {
  /**
   * @return The number of lines.
   */
  int getLineCount();

  /**
   * @param offset An offset.
   * @return The line of the offset, 1 for the first line.
   * @throws BadLocationException When the offset is outside the document.
   */
  int getLineOfOffset(int offset) throws BadLocationException;

  /**
   * @param line A line, 1 for the first line.
   * @return The offset where the line starts.
   * @throws BadLocationException When there is no such line.
   */
  int getOffsetOfLineStart(int line) throws BadLocationException;

  /**
   * @param line A line, 1 for the first line.
   * @return The text of the line, without its line end.
   * @throws BadLocationException When there is no such line.
   */
  CharSequence getLineText(int line) throws BadLocationException;

  /**
   * @return The outline tree of the document, <code>null</code> when it has none.
   */
  LiveTreeModel getLiveTreeModel();

  /**
   * @param offset An offset.
   * @return The outline item that starts at or right after the offset, <code>null</code> when
   *         there is none.
   */
  ITokenItem getRightStartTokenItem(int offset);

  /**
   * @return <code>true</code> if the document can be changed.
   */
  boolean isEditable();

  /**
   * Binds a text component that shows the document.
   *
   * @param component The component.
   */
  void bind(JTextComponent component);

  /**
   * Unbinds a text component.
   *
   * @param component The component.
   */
  void unbind(JTextComponent component);

  /**
   * @param foldController The controller of the folds of the document.
   */
  void setFoldController(ro.dalvetec.document.fold.FoldController foldController);

  /**
   * @return The controller of the folds of the document, <code>null</code> if none.
   */
  ro.dalvetec.document.fold.FoldController getFoldController();
}
