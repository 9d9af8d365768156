package ro.dalvetec.ui.ranges;

/**
 * The kinds of ranges a text component marks with highlights and ruler marks.
 */
public enum RangeType {
  /** Comment ranges. */
  COMMENT,
  /** Problem (validation) ranges. */
  PROBLEM,
  /** Search result ranges. */
  SEARCH
}
