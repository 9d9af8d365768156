/*
 * Groups helpers for inserting completion proposals; it only offers Insertion, an immutable pair
 * of the text to put into the document and the document offset the caret moves to afterwards.
 */
package ro.dalvetec.contentcompletion.xml;

/**
 * Helpers for inserting completion proposals.
 */
public class InsertionSupport {

  /**
   * Private constructor.
   */
  private InsertionSupport() {
  }

  /**
   * A text to insert and the caret offset after the insertion.
   */
  public static class Insertion {
    /** The text to insert. */
    private final String text;
    /** The caret offset (in the document) after the insertion. */
    private final int caretOffset;

    /**
     * Constructor.
     *
     * @param text The text to insert.
     * @param caretOffset The caret offset after the insertion.
     */
    public Insertion(String text, int caretOffset) {
      // Both values are fixed here. The caret offset is a document offset, unlike CIValue's
      // offset, which counts within the inserted text.
      this.text = text;
      this.caretOffset = caretOffset;
    }

    /**
     * @return The text to insert.
     */
    public String getText() {
      return text;
    }

    /**
     * @return The caret offset after the insertion.
     */
    public int getCaretOffset() {
      return caretOffset;
    }
  }
}
