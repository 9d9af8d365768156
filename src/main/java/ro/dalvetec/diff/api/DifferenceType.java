package ro.dalvetec.diff.api;

/**
 * The kind of a difference.
 */
public enum DifferenceType {
  /**
   * Content found only in the right document (the left range is empty).
   */
  INSERTED,
  /**
   * Content found only in the left document (the right range is empty).
   */
  DELETED,
  /**
   * Content that differs on both sides.
   */
  BOTH_CHANGED
}
