/*
 * Holds the fixed offsets of a text selection. The end is exclusive, so 4 to 9 covers 5
 * characters.
 */
package ro.dalvetec.exml.editor;

/**
 * The text selection a context menu was invoked on: its start and end offsets.
 */
public class SelectionInfo {
  private final int startOffset;
  private final int endOffset;

  /**
   * @param startOffset The start of the selection.
   * @param endOffset The end of the selection, exclusive.
   */
  public SelectionInfo(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  /**
   * @return The start of the selection.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end of the selection, exclusive.
   */
  public int getEndOffset() {
    return endOffset;
  }
}
