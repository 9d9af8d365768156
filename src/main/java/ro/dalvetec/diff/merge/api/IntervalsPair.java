/*
 * Immutable pair of offset ranges, one per document; getStart and getEnd pick the left or right
 * value by Side, any value other than LEFT (null too) giving the right one. The ranges are not
 * checked for order.
 */
package ro.dalvetec.diff.merge.api;

/**
 * A range of the left document paired with a range of the right one.
 */
public class IntervalsPair {

  /**
   * A side of a comparison.
   */
  public enum Side {
    LEFT, RIGHT
  }

  private final int leftStart;
  private final int leftEnd;
  private final int rightStart;
  private final int rightEnd;

  /**
   * Constructor.
   */
  public IntervalsPair(int leftStart, int leftEnd, int rightStart, int rightEnd) {
    this.leftStart = leftStart;
    this.leftEnd = leftEnd;
    this.rightStart = rightStart;
    this.rightEnd = rightEnd;
  }

  public int getStart(Side side) {
    return side == Side.LEFT ? leftStart : rightStart;
  }

  public int getEnd(Side side) {
    return side == Side.LEFT ? leftEnd : rightEnd;
  }
}
