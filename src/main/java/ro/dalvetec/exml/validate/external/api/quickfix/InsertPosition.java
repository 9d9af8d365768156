package ro.dalvetec.exml.validate.external.api.quickfix;

/**
 * Where a quick fix inserts a missing component, relative to the node with the problem.
 */
public enum InsertPosition {
  /** Before the node. */
  BEFORE,
  /** After the node. */
  AFTER,
  /** Before the top-level element holding the node. */
  BEFORE_FIRST_LEVEL_ELEM,
  /** After the top-level element holding the node. */
  AFTER_FIRST_LEVEL_ELEM,
  /** As the first child of the node. */
  AS_FIRST_CHILD,
  /** As the last child of the node. */
  AS_LAST_CHILD
}
