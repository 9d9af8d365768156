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
  BOTH_CHANGED,
  /**
   * In a 3-way comparison: changed from the ancestor on the right side only.
   */
  INCOMING,
  /**
   * In a 3-way comparison: changed from the ancestor on the left side only.
   */
  OUTGOING,
  /**
   * In a 3-way comparison: changed from the ancestor on both sides.
   */
  CONFLICT
}
