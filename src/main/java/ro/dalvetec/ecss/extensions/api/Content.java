package ro.dalvetec.ecss.extensions.api;

import javax.swing.text.BadLocationException;

/**
 * The text content of an Author document: the characters of the text nodes and one sentinel
 * character for each node start and end.
 */
public interface Content {

  /**
   * @return The content length.
   */
  int getLength();

  /**
   * @param offset The start offset.
   * @param length The number of characters.
   * @return The characters of the interval.
   * @throws BadLocationException When the interval is outside the content.
   */
  String getString(int offset, int length) throws BadLocationException;
}
