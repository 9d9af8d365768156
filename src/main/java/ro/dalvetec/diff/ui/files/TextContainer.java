/*
 * Holds a fixed snapshot of the text of one compared side. It is taken either from a Swing
 * document or from a string. Ranges are read from the snapshot, so later edits to the source
 * document do not change it.
 */
package ro.dalvetec.diff.ui.files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.diff.DiffContainer;

/**
 * The text of a compared side, taken from an editor document or given as a string. The text is
 * read once, when the container is made.
 */
public class TextContainer implements DiffContainer {

  /**
   * The text.
   */
  private final String text;

  /**
   * Constructor.
   *
   * @param document The document (its current text is compared).
   */
  public TextContainer(Document document) {
    String t;
    try {
      t = document.getText(0, document.getLength());
    } catch (BadLocationException e) {
      // A failed read leaves the container empty instead of throwing.
      t = "";
    }
    this.text = t;
  }

  /**
   * Constructor.
   *
   * @param text The text.
   */
  public TextContainer(String text) {
    // A null text becomes empty, so length() and textAt never meet a null.
    this.text = text != null ? text : "";
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public CharSequence textAt(int offset, int length) throws BadLocationException {
    // Rejects any range that does not fit; for example, with 10 characters, offset 8 and length 3
    // end at 11 and throw, while offset 8 and length 2 return the last two characters.
    if (offset < 0 || length < 0 || offset + length > text.length()) {
      throw new BadLocationException("Range outside the text: " + offset + "+" + length, offset);
    }
    return text.subSequence(offset, offset + length);
  }

  @Override
  public String getText() {
    return text;
  }
}
