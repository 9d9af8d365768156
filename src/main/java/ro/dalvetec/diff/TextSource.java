/*
 * Offset-based view of a compared text: length and textAt read it, and lineAt clamps any offset
 * into the text.
 */
package ro.dalvetec.diff;

import javax.swing.text.BadLocationException;

/**
 * The text of a compared document, read by offsets.
 */
public interface TextSource {

  /**
   * @return The length of the text.
   */
  int length();

  /**
   * @param offset The start offset.
   * @param length The number of characters.
   * @return The text of the range.
   * @throws BadLocationException If the range is outside the text.
   */
  CharSequence textAt(int offset, int length) throws BadLocationException;

  /**
   * @param offset An offset, possibly outside the text.
   * @return The position of the offset in the text, kept within [0, length] (difference entries
   *         are built from these positions).
   */
  default int lineAt(int offset) {
    // Example with length 10: -3 gives 0, 15 gives 10, and 4 gives 4.
    return Math.max(0, Math.min(offset, length()));
  }
}
