package ro.dalvetec.exml.serialize.state;

/**
 * What an element holds, as formatting sees it.
 */
public enum ContentType {
  /** Only elements: whitespace between them can be changed. */
  CONTENT_TYPE_ELEMENT_ONLY,
  /** Text and elements: the text is kept as it flows. */
  CONTENT_TYPE_MIXED
}
