/*
 * Records where a DOM node sits in its document text as two ranges, one for its start tag and one
 * for its end tag. Each range gives lines, columns and character offsets. The start range is fixed
 * when the object is built. The end range begins equal to it and can be replaced later through the
 * setter, once the end of the node is known. Range objects cannot change, so the same instance can
 * be shared by both fields.
 */
package ro.dalvetec.basic.xml.dom.location;

/**
 * Where a DOM node stands in its document text: the range of its start tag and of its end tag.
 */
public class NodeRange {
  /**
   * A range of text, lines and columns 1-based, offsets 0-based (the end offset exclusive).
   */
  public static class Range {
    /** Start line. */
    private final int startLine;
    /** Start column. */
    private final int startColumn;
    /** End line. */
    private final int endLine;
    /** End column. */
    private final int endColumn;
    /** Start offset. */
    private final int startOffset;
    /** End offset. */
    private final int endOffset;

    /**
     * Constructor.
     *
     * @param startLine   Start line.
     * @param startColumn Start column.
     * @param endLine     End line.
     * @param endColumn   End column.
     * @param startOffset Start offset.
     * @param endOffset   End offset (exclusive).
     */
    public Range(int startLine, int startColumn, int endLine, int endColumn, int startOffset, int endOffset) {
      // Values are stored as given, with no checks, and never change afterwards. Because the end
      // offset is exclusive, the length in characters is endOffset - startOffset; for example,
      // offsets 10 and 15 cover 5 characters.
      this.startLine = startLine;
      this.startColumn = startColumn;
      this.endLine = endLine;
      this.endColumn = endColumn;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    /** @return Start line. */
    public int getStartLine() {
      return startLine;
    }

    /** @return Start column. */
    public int getStartColumn() {
      return startColumn;
    }

    /** @return End line. */
    public int getEndLine() {
      return endLine;
    }

    /** @return End column. */
    public int getEndColumn() {
      return endColumn;
    }

    /** @return Start offset. */
    public int getStartOffset() {
      return startOffset;
    }

    /** @return End offset (exclusive). */
    public int getEndOffset() {
      return endOffset;
    }
  }

  /**
   * The range of the start tag (of the whole node for nodes without tags).
   */
  private final Range syntacticRange;

  /**
   * The range of the end tag (the start tag for empty elements).
   */
  private Range endElementSyntacticRange;

  /**
   * Constructor.
   *
   * @param syntacticRange The range of the start tag.
   */
  public NodeRange(Range syntacticRange) {
    this.syntacticRange = syntacticRange;
    // The end range starts out as the same object as the start range. A node that has no separate
    // end tag, such as an empty element, therefore reports one range for both until
    // setEndElementSyntacticRange replaces it.
    this.endElementSyntacticRange = syntacticRange;
  }

  /**
   * @return The range of the start tag.
   */
  public Range getSyntacticRange() {
    return syntacticRange;
  }

  /**
   * @return The range of the end tag.
   */
  public Range getEndElementSyntacticRange() {
    return endElementSyntacticRange;
  }

  /**
   * @param range The range of the end tag.
   */
  public void setEndElementSyntacticRange(Range range) {
    // Only the end range can change; the start range is final. Passing null here makes
    // getEndElementSyntacticRange return null from then on.
    this.endElementSyntacticRange = range;
  }
}
