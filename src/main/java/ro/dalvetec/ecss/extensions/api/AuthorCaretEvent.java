/*
 * Immutable carrier of the caret offset handed to AuthorCaretListener.caretMoved; the offset is
 * stored as given, unchecked.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * A move of the caret in the Author page.
 */
public class AuthorCaretEvent {

  private final int offset;

  /**
   * @param offset The new caret offset.
   */
  public AuthorCaretEvent(int offset) {
    this.offset = offset;
  }

  /**
   * @return The new caret offset.
   */
  public int getOffset() {
    return offset;
  }
}
