/*
 * Bundles a marked document range with the information it stands for, its tooltip and an optional
 * author. The bounds are Swing text Positions, so the offsets read through the getters move with
 * inserts and removals made in the document after the range was created.
 */
package ro.dalvetec.ui.ranges;

import javax.swing.text.Position;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ui.MessageTooltip;

/**
 * A range of a document marked in a text component: its bounds follow the edits of the document.
 */
public class HighlightRange {

  /** What the range stands for. */
  private final DocumentPositionedInfo info;
  /** The tool tip shown over the range. */
  private final MessageTooltip tooltip;
  /** The start of the range. */
  private final Position start;
  /** The end of the range. */
  private final Position end;
  /** The author of the range, may be <code>null</code>. */
  private final String author;

  /**
   * @param info What the range stands for.
   * @param tooltip The tool tip shown over the range.
   * @param start The start of the range.
   * @param end The end of the range.
   * @param author The author of the range, may be <code>null</code>.
   */
  public HighlightRange(DocumentPositionedInfo info, MessageTooltip tooltip, Position start, Position end, String author) {
    this.info = info;
    this.tooltip = tooltip;
    this.start = start;
    this.end = end;
    this.author = author;
  }

  public DocumentPositionedInfo getInfo() {
    return info;
  }

  public MessageTooltip getTooltip() {
    return tooltip;
  }

  /** @return The current start offset. */
  public int getStartOffset() {
    // Read fresh on each call. Example: a range that starts at 10 starts at 13 after three
    // characters are inserted before it.
    return start.getOffset();
  }

  /** @return The current end offset. */
  public int getEndOffset() {
    return end.getOffset();
  }

  public String getAuthor() {
    return author;
  }
}
