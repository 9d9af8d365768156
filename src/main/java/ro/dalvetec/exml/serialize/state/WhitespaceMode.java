package ro.dalvetec.exml.serialize.state;

/**
 * How the whitespace of an element is treated when the document is formatted.
 */
public enum WhitespaceMode {
  /** Whitespace can be normalized. */
  SPACE_DEFAULT,
  /** Whitespace is kept as it is. */
  SPACE_PRESERVE
}
