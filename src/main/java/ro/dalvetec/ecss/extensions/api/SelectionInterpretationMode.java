package ro.dalvetec.ecss.extensions.api;

/**
 * How a selection is to be understood.
 */
public enum SelectionInterpretationMode {
  /** A plain content selection. */
  DEFAULT,
  /** Whole table rows are selected. */
  TABLE_ROW,
  /** Whole table columns are selected. */
  TABLE_COLUMN
}
