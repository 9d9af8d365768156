/*
 * Holds one difference as a pair of half-open offset ranges in the left and right texts, plus a
 * list of finer differences found inside it and an optional 3-way type. TokenDiff creates the
 * entries, and TextDiff fills the children through refinement. The children use the same absolute
 * text offsets as the parent, which is why shift moves the whole tree together. The type is
 * derived from which range is empty, unless a 3-way type has been set.
 */
package ro.dalvetec.diff.text;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.api.Difference;

/**
 * A difference found by a diff algorithm: the left range [leftStart, leftEnd) corresponds to the
 * right range [rightStart, rightEnd). A coarse entry (a line, a node) may hold finer entries
 * found inside it.
 */
public class DiffEntry implements Difference {

  private int leftStart;
  private int leftEnd;
  private int rightStart;
  private int rightEnd;
  /**
   * The finer differences inside this one.
   */
  private final List<DiffEntry> children = new ArrayList<>();
  /**
   * The side that changed it from the ancestor, in a 3-way comparison; <code>null</code> otherwise.
   */
  private DifferenceType threeWayType;

  /**
   * Constructor.
   *
   * @param leftStart The start of the left range.
   * @param leftEnd The end of the left range (exclusive).
   * @param rightStart The start of the right range.
   * @param rightEnd The end of the right range (exclusive).
   */
  public DiffEntry(int leftStart, int leftEnd, int rightStart, int rightEnd) {
    this.leftStart = leftStart;
    this.leftEnd = leftEnd;
    this.rightStart = rightStart;
    this.rightEnd = rightEnd;
  }

  @Override
  public int getLeftIntervalStart() {
    return leftStart;
  }

  @Override
  public int getLeftIntervalEnd() {
    return leftEnd;
  }

  @Override
  public int getRightIntervalStart() {
    return rightStart;
  }

  @Override
  public int getRightIntervalEnd() {
    return rightEnd;
  }

  /**
   * Zero for an insertion: the left range [4,4) has length 0.
   */
  public int getLeftIntervalLength() {
    return leftEnd - leftStart;
  }

  public int getRightIntervalLength() {
    return rightEnd - rightStart;
  }

  /**
   * Moves the entry by the given amounts (after text was changed before it).
   *
   * @param leftDelta The shift of the left range.
   * @param rightDelta The shift of the right range.
   */
  public void shift(int leftDelta, int rightDelta) {
    // Both ends move by the same delta, so the lengths and the type stay the same.
    leftStart += leftDelta;
    leftEnd += leftDelta;
    rightStart += rightDelta;
    rightEnd += rightDelta;
    // Children use the same absolute offsets as their parent, so they must move with it.
    for (DiffEntry child : children) {
      child.shift(leftDelta, rightDelta);
    }
  }

  /**
   * @return {@link DifferenceType#INSERTED} when the left range is empty,
   *         {@link DifferenceType#DELETED} when the right one is, otherwise
   *         {@link DifferenceType#BOTH_CHANGED}; in a 3-way comparison, the side that changed it.
   */
  public DifferenceType getType() {
    // A set 3-way type takes precedence over the range-based type.
    if (threeWayType != null) {
      return threeWayType;
    }
    // An entry with both ranges empty reports INSERTED, as this check comes first. For example,
    // [3,3) -> [3,5) is INSERTED and [3,5) -> [3,3) is DELETED.
    if (leftEnd == leftStart) {
      return DifferenceType.INSERTED;
    }
    if (rightEnd == rightStart) {
      return DifferenceType.DELETED;
    }
    return DifferenceType.BOTH_CHANGED;
  }

  /**
   * @param threeWayType {@link DifferenceType#INCOMING}, {@link DifferenceType#OUTGOING} or
   *          {@link DifferenceType#CONFLICT}.
   */
  public void setThreeWayType(DifferenceType threeWayType) {
    this.threeWayType = threeWayType;
  }

  /**
   * @return The finer differences inside this one (empty when not refined).
   */
  public List<DiffEntry> getChildren() {
    return children;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality uses only the four bounds; children and the 3-way type are ignored, so entries from
    // two runs compare equal when their ranges match.
    if (!(obj instanceof DiffEntry)) {
      return false;
    }
    DiffEntry o = (DiffEntry) obj;
    return leftStart == o.leftStart && leftEnd == o.leftEnd && rightStart == o.rightStart && rightEnd == o.rightEnd;
  }

  @Override
  public int hashCode() {
    // Uses the same four bounds as equals; the int arithmetic may wrap, which keeps it consistent
    // with equals all the same.
    return ((leftStart * 31 + leftEnd) * 31 + rightStart) * 31 + rightEnd;
  }

  @Override
  public String toString() {
    // Prints, for example, [1,2) -> [1,3).
    return "[" + leftStart + "," + leftEnd + ") -> [" + rightStart + "," + rightEnd + ")";
  }
}
