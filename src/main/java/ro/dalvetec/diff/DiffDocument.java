package ro.dalvetec.diff;

import javax.swing.text.BadLocationException;

/**
 * The document a side of a files comparison presents, whatever page (text or Author) shows it.
 */
public interface DiffDocument {

  /**
   * @return The length of the content.
   */
  int getLength();

  /**
   * @param startOffset The start offset.
   * @param endOffset   The end offset, exclusive.
   * @return The content between the offsets.
   * @throws BadLocationException If the offsets are outside the content.
   */
  CharSequence getContent(int startOffset, int endOffset) throws BadLocationException;
}
