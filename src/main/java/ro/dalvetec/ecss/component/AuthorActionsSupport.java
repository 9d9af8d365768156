package ro.dalvetec.ecss.component;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.InvalidEditException;

/**
 * The clipboard edits of an Author viewport.
 */
public interface AuthorActionsSupport {

  /**
   * Copies a range and deletes it.
   *
   * @param startOffset The start, inclusive.
   * @param endOffset The end, inclusive.
   * @param schemaAware <code>true</code> to refuse a cut that would make the document invalid.
   * @param updateCaret <code>true</code> to move the caret to where the range was.
   * @return The content of the range.
   * @throws BadLocationException If the range is not in the content.
   * @throws InvalidEditException If the range may not be deleted.
   */
  AuthorClipboardObject cutFragment(int startOffset, int endOffset, boolean schemaAware, boolean updateCaret)
      throws BadLocationException, InvalidEditException;

  /**
   * @param startOffset The start, inclusive.
   * @param endOffset The end, inclusive.
   * @return The content of the range.
   * @throws BadLocationException If the range is not in the content.
   */
  AuthorClipboardObject copyFragment(int startOffset, int endOffset) throws BadLocationException;
}
