/*
 * Clips the search intervals of a whole text to one line and keeps only the pieces that are not
 * empty, so a per-line search walks just the parts of that line it may look at. The constructor
 * does all the work; callers then read the line bounds and iterate over the pieces.
 */
package ro.dalvetec.find.support.interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The parts of one line a search is limited to: the intervals of the text that fall in the line,
 * clipped to it, in ascending order.
 */
public class LineIntervals implements Iterable<TextInterval> {

  /** The offset of the line start. */
  private final int lineOffset;
  /** The offset of the line end. */
  private final int endLineOffset;
  /** The intervals inside the line. */
  private final List<TextInterval> intervals = new ArrayList<TextInterval>();

  /**
   * Constructor.
   *
   * @param lineOffset The offset of the line start.
   * @param endLineOffset The offset of the line end.
   * @param textIntervals The intervals of the whole text, in ascending order.
   */
  public LineIntervals(int lineOffset, int endLineOffset, Collection<TextInterval> textIntervals) {
    this.lineOffset = lineOffset;
    this.endLineOffset = endLineOffset;
    // The input order is kept, so the result is ascending only if the given intervals are.
    for (TextInterval interval : textIntervals) {
      // Clamping both ends and keeping only start < end drops intervals that miss the line or only
      // touch it. For the line [10, 20), the interval [5, 12) becomes [10, 12) and [20, 30) is
      // dropped.
      int start = Math.max(interval.getStart(), lineOffset);
      int end = Math.min(interval.getEnd(), endLineOffset);
      if (start < end) {
        intervals.add(new TextInterval(start, end));
      }
    }
  }

  /** @return The offset of the line start. */
  public int getLineOffset() {
    return lineOffset;
  }

  /** @return The offset of the line end. */
  public int getEndLineOffset() {
    return endLineOffset;
  }

  /** @return <code>true</code> if no interval falls in the line. */
  public boolean isEmpty() {
    return intervals.isEmpty();
  }

  @Override
  public Iterator<TextInterval> iterator() {
    return intervals.iterator();
  }
}
