package ro.dalvetec.exml.editor.comment;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Maps offsets and lines between the original Markdown text and the filtered
 * text, which differ by hidden chunks.
 */
public class PositionMapper {

  /**
   * The offsets at which each hidden chunk starts, sorted ascending.
   */
  private final int[] hiddenStarts;

  /**
   * The length of each hidden chunk, parallel to {@link #hiddenStarts}.
   */
  private final int[] hiddenLengths;

  /**
   * The start offset (in the original text) of each line, sorted ascending.
   */
  private final int[] originalLineStarts;

  /**
   * The start offset (in the filtered text) of each line, sorted ascending.
   */
  private final int[] filteredLineStarts;

  /**
   * Create a new instance.
   *
   * @param original The Markdown content.
   * @param filtered The transformed content.
   * @param hiddenStarts Start of each hidden portion of the content.
   * @param hiddenLengths Length of each hidden portion of the content.
   */
  PositionMapper(CharSequence original, CharSequence filtered, int[] hiddenStarts, int[] hiddenLengths) {
    this.hiddenStarts = hiddenStarts;
    this.hiddenLengths = hiddenLengths;
    this.originalLineStarts = computeLineStarts(original);
    this.filteredLineStarts = computeLineStarts(filtered);
  }

  /**
   * Transform an original Markdown offset to its matching filtered offset.
   */
  public int toFilteredOffset(int originalOffset) {
    int offset = originalOffset;
    for (int i = 0; i < this.hiddenStarts.length; i++) {
      // Hidden starts must be ascending for this early exit. A chunk starting exactly at the
      // offset is counted, so with a chunk at 3 of length 2, offset 2 maps to 2 and offset 3 maps
      // to 5.
      if (this.hiddenStarts[i] > originalOffset) {
        break;
      }
      offset += this.hiddenLengths[i];
    }
    return offset;
  }

  /**
   * Transform a filtered offset to its matching original Markdown offset.
   */
  public int toOriginalOffset(int filteredOffset) {
    // Total length of the hidden chunks before the offset
    int pending = 0;
    for (int i = 0; i < this.hiddenStarts.length; i++) {
      int mapped = this.hiddenStarts[i] + pending;
      if (filteredOffset < mapped) {
        break;
      }
      // With a chunk at 3 of length 2, filtered offsets 3, 4 and 5 all map to 3, and 6 maps to 4.
      if (filteredOffset < mapped + this.hiddenLengths[i]) {
        // falls into a hidden chunk.
        return this.hiddenStarts[i];
      }
      pending += this.hiddenLengths[i];
    }
    return filteredOffset - pending;
  }

  /**
   * Transform an original Markdown line number to its matching filtered line number.
   */
  public int toFilteredLine(int originalLine) {
    // Lines are 1-based. Out-of-range line numbers are returned unchanged.
    if (originalLine < 1 || originalLine > this.originalLineStarts.length) {
      return originalLine;
    }
    return findLine(this.filteredLineStarts,
        toFilteredOffset(this.originalLineStarts[originalLine - 1]));
  }

  /**
   * Transform a filtered line number to its matching original Markdown line number
   */
  public int toOriginalLine(int filteredLine) {
    if (filteredLine < 1 || filteredLine > this.filteredLineStarts.length) {
      return filteredLine;
    }
    return findLine(this.originalLineStarts,
        toOriginalOffset(this.filteredLineStarts[filteredLine - 1]));
  }

  /**
   * Remap all filtered positions in the given value to their matching original position
   */
  public void remapPosition(DocumentPositionedInfo position) {
    int line = position.getLine();
    int column = position.getColumn();
    int endLine = position.getEndLine();
    int endColumn = position.getEndColumn();
    // Start and end are mapped independently. Values of zero or less are left as they are, and a
    // non-positive column means only the line is mapped.
    if (line > 0) {
      if (column > 0) {
        int[] mapped = remapLineColumn(line, column);
        position.setLine(mapped[0]);
        position.setColumn(mapped[1]);
      }
      else {
        position.setLine(toOriginalLine(line));
      }
    }
    if (endLine > 0) {
      if (endColumn > 0) {
        int[] mapped = remapLineColumn(endLine, endColumn);
        position.setEndLine(mapped[0]);
        position.setEndColumn(mapped[1]);
      }
      else {
        position.setEndLine(toOriginalLine(endLine));
      }
    }
  }

  private int[] remapLineColumn(int line, int column) {
    int[] mapped = { line, column };
    if (line > this.filteredLineStarts.length) {
      return mapped;
    }

    // offset in the filtered text, mapped to the original text
    int offset = this.filteredLineStarts[line - 1] + column - 1;
    offset = toOriginalOffset(offset);
    line = findLine(this.originalLineStarts, offset);
    mapped[0] = line;
    mapped[1] = offset - this.originalLineStarts[line - 1] + 1;
    return mapped;
  }

  private static int[] computeLineStarts(CharSequence text) {
    int lines = 1;
    int length = text.length();
    for (int i = 0; i < length; i++) {
      if (text.charAt(i) == '\n') {
        lines++;
      }
    }
    // Entry 0 stays 0. "a\nb" gives {0, 2}, and a trailing newline adds a final empty line.
    int[] starts = new int[lines];
    int line = 1;
    for (int i = 0; i < length; i++) {
      if (text.charAt(i) == '\n') {
        starts[line++] = i + 1;
      }
    }
    return starts;
  }

  /**
   * @return The 1-based line containing the given offset in the given
   * line-start table.
   */
  private static int findLine(int[] lineStarts, int offset) {
    int low = 0;
    int high = lineStarts.length - 1;
    while (low < high) {
      // Rounding the midpoint up keeps low moving when high is low + 1. The result is the last
      // start at or before the offset, and offsets before 0 give line 1.
      int mid = (low + high + 1) >>> 1;
      if (lineStarts[mid] <= offset) {
        low = mid;
      }
      else {
        high = mid - 1;
      }
    }
    return low + 1;
  }
}
