/*
 * Holds where a caret is: its offset, its 1-based line, the text of the line, the text before the
 * caret, the character at the caret and a Side. The constructor sets only the offset, and the
 * other protected fields keep their defaults until set elsewhere. getAnchorText gives the text
 * before the caret, which identifies the place, and getPlacement maps the Side to the nested
 * Placement enum.
 */
package ro.dalvetec.exml.editor.markdown;

/**
 * Where a caret is, told by the text of its line, so that it can be found again in another view
 * of the same content (Markdown source and its XML or Author preview).
 */
public abstract class CaretAnchor {

  /**
   * Whether the caret is before, inside or after the anchor text.
   */
  public enum Placement {
    /** Before the anchor text. */
    BEFORE,
    /** Inside the anchor text. */
    INSIDE,
    /** After the anchor text. */
    AFTER
  }

  /**
   * The offset of the caret.
   */
  protected int offset;

  /**
   * The line of the caret, 1-based.
   */
  protected int line;

  /**
   * The text of the caret line.
   */
  protected CharSequence lineText = "";

  /**
   * The text of the line before the caret.
   */
  protected CharSequence textBefore = "";

  /**
   * The character at the caret, <code>null</code> at the end of the line.
   */
  protected Character caretChar;

  /**
   * Where the caret is relative to the anchor text.
   */
  protected Side side = Side.INSIDE;

  /**
   * <code>true</code> if the caret was moved to the start of a line.
   */
  protected boolean atStart;

  /**
   * @param offset The offset of the caret.
   */
  protected CaretAnchor(int offset) {
    // Only the offset is set, so until the other fields are filled the line is 0 and both texts
    // are empty.
    this.offset = offset;
  }

  /** @return The offset of the caret. */
  public int getOffset() {
    return offset;
  }

  /** @param offset The offset of the caret. */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  /** @return The line of the caret, 1-based. */
  public int getLine() {
    return line;
  }

  /** @return The line from which the anchor is searched in the other view. */
  public int getSearchLine() {
    // Here this is the same value as getLine.
    return line;
  }

  /** @return The text before the caret on its line, which identifies its place. */
  public CharSequence getAnchorText() {
    // The anchor is the text before the caret, not the whole line.
    return textBefore;
  }

  /** @return The text of the caret line. */
  public String getSourceText() {
    // A null line text gives an empty string.
    return lineText != null ? lineText.toString() : "";
  }

  /** @return The character at the caret, <code>null</code> at the end of the line. */
  public Character getChar() {
    return caretChar;
  }

  /** @return Where the caret is relative to the anchor text. */
  public Placement getPlacement() {
    // Maps the constants by name; a null side gives INSIDE.
    return side == Side.AFTER ? Placement.AFTER : side == Side.BEFORE ? Placement.BEFORE : Placement.INSIDE;
  }
}
