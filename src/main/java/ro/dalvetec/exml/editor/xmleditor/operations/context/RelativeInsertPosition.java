package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * Where a fragment is inserted relative to a context node.
 */
public enum RelativeInsertPosition {
  /** Before the node. */
  INSERT_LOCATION_BEFORE,
  /** After the node. */
  INSERT_LOCATION_AFTER,
  /** As the first child of the node. */
  INSERT_LOCATION_AS_FIRST_CHILD,
  /** As the last child of the node. */
  INSERT_LOCATION_AS_LAST_CHILD
}
