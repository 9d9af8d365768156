package ro.dalvetec.ecss.extensions.api;

/**
 * The key events of the Author page an action event handler may take over.
 */
public enum AuthorActionEventType {
  /** Enter, when the page itself did not use it. */
  ENTER_NOT_CONSUMED,
  /** Tab. */
  TAB,
  /** Shift and Tab. */
  SHIFT_TAB
}
