package ro.dalvetec.exml.editor.markdown;

/**
 * Where a caret is relative to the text that anchors it.
 */
public enum Side {
  /** Before the anchor text. */
  BEFORE,
  /** Inside the anchor text. */
  INSIDE,
  /** After the anchor text. */
  AFTER
}
