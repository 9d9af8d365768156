/*
 * An immutable span of text, given by a start offset and a length, with a kind label; paragraph
 * extraction produces these with the TEXT kind.
 */
package ro.dalvetec.diff.hash;

import ro.dalvetec.diff.DiffBlock;

/**
 * A paragraph of a text document: a run of non-blank lines, with the kind of its content.
 */
public class Paragraph implements DiffBlock {

  /**
   * Kind of a paragraph of ordinary content.
   */
  public static final String TEXT = "text";

  /**
   * Offsets and lengths count characters of the document text.
   */
  private final int startOffset;
  private final int length;
  private final String kind;

  /**
   * Constructor.
   *
   * @param startOffset The offset of the paragraph.
   * @param length The length of the paragraph.
   * @param kind The kind of its content.
   */
  public Paragraph(int startOffset, int length, String kind) {
    this.startOffset = startOffset;
    this.length = length;
    this.kind = kind;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getLength() {
    return length;
  }

  /**
   * @return The kind of the content.
   */
  public String getKind() {
    return kind;
  }

  @Override
  public String toString() {
    // Prints a half-open range: start 4 and length 3 give "text[4,7)".
    return kind + "[" + startOffset + "," + (startOffset + length) + ")";
  }
}
