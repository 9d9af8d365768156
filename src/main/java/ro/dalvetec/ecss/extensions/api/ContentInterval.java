/*
 * Immutable half-open interval of content offsets, compared by value so equal intervals can be
 * matched in sets or as keys.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * An interval of the document content: the start offset is inclusive, the end offset exclusive.
 */
public class ContentInterval {

  private final int startOffset;
  private final int endOffset;

  /**
   * @param startOffset The start offset, inclusive.
   * @param endOffset The end offset, exclusive.
   */
  public ContentInterval(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  /**
   * @return The start offset, inclusive.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end offset, exclusive.
   */
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * @return The number of offsets in the interval.
   */
  public int getLength() {
    // Half-open, so [3, 7) has length 4; a start equal to the end gives 0, and a start past the
    // end gives a negative length.
    return endOffset - startOffset;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ContentInterval && ((ContentInterval) obj).startOffset == startOffset
        && ((ContentInterval) obj).endOffset == endOffset;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal intervals share the hash, and for example [3, 7) gives 3 * 31
    // + 7 = 100.
    return startOffset * 31 + endOffset;
  }

  @Override
  public String toString() {
    return "[" + startOffset + ", " + endOffset + ")";
  }
}
