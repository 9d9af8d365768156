/*
 * Four offsets pair a left range with a right range; a left start and end both at 7 mark content
 * present only on the right.
 */
package ro.dalvetec.diff.api;

/**
 * A difference between two documents: a range of the left text that corresponds to a range of
 * the right text (an empty range means the content exists on the other side only). Offsets are
 * character offsets; ends are exclusive.
 */
public interface Difference {

  int getLeftIntervalStart();

  int getLeftIntervalEnd();

  int getRightIntervalStart();

  int getRightIntervalEnd();
}
