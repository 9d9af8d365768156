/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: walks the characters of the document content.
 */
package ro.dalvetec.ecss.dom.content;

import java.util.NoSuchElementException;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.Content;

/**
 * Walks the characters of a document content from an offset.
 */
public class ContentCharIterator {

  /** The content. */
  private final Content content;
  /** The offset of the next character. */
  private int position;

  /**
   * @param content The content.
   * @param start The offset of the first character.
   */
  public ContentCharIterator(Content content, int start) {
    this.content = content;
    this.position = start;
  }

  /** @return <code>true</code> if a character follows. */
  public boolean hasNext() {
    return position < content.getLength();
  }

  /**
   * @return The next character.
   * @throws BadLocationException If the content cannot be read there.
   */
  public char next() throws BadLocationException {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return content.getString(position++, 1).charAt(0);
  }

  /** @return The offset of the next character. */
  public int getPosition() {
    return position;
  }
}
