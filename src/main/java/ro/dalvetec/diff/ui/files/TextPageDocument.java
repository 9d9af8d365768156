/*
 * Adapts a Swing Document to the DiffDocument interface. It reads through to the live document on
 * every call.
 */
package ro.dalvetec.diff.ui.files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.diff.DiffDocument;

/**
 * The text of a Text page, as the comparison reads it.
 */
public class TextPageDocument implements DiffDocument {

  /**
   * The document of the page.
   */
  private final Document document;

  /**
   * @param document The document of the page.
   */
  public TextPageDocument(Document document) {
    this.document = document;
  }

  @Override
  public int getLength() {
    return document.getLength();
  }

  @Override
  public CharSequence getContent(int startOffset, int endOffset) throws BadLocationException {
    // Converts the end offset to a length; for example, the range 4 to 9 reads 5 characters.
    return document.getText(startOffset, endOffset - startOffset);
  }
}
