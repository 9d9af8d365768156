/*
 * An immutable half-open range of offsets with value equality, used to mark where a search may
 * look.
 */
package ro.dalvetec.find.support.interval;

/**
 * A part of a text a search is limited to: absolute start and end offsets, -1 when not known.
 */
public class TextInterval {

  /** The start offset. */
  private final int start;
  /** The end offset, exclusive. */
  private final int end;

  /**
   * Constructor.
   *
   * @param start The start offset.
   * @param end The end offset, exclusive.
   */
  public TextInterval(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /** @return The start offset. */
  public int getStart() {
    return start;
  }

  /** @return The end offset, exclusive. */
  public int getEnd() {
    return end;
  }

  @Override
  public boolean equals(Object obj) {
    // Two intervals are equal only when both offsets match, which agrees with hashCode, so
    // intervals can serve as hash keys.
    return obj instanceof TextInterval && ((TextInterval) obj).start == start && ((TextInterval) obj).end == end;
  }

  @Override
  public int hashCode() {
    return 31 * start + end;
  }

  @Override
  public String toString() {
    return "[" + start + ", " + end + ")";
  }
}
