/*
 * Immutable pair of a content type and a whitespace mode for one element. Since neither field can
 * be set afterwards, DocumentStateLoader builds a new instance whenever a declaration changes
 * either half.
 */
package ro.dalvetec.exml.serialize.state;

/**
 * How an element keeps its content when the document is formatted.
 */
public class ContentSettings {

  private final ContentType contentType;
  private final WhitespaceMode whitespaceMode;

  /**
   * @param contentType What the element holds.
   * @param whitespaceMode How its whitespace is treated.
   */
  public ContentSettings(ContentType contentType, WhitespaceMode whitespaceMode) {
    this.contentType = contentType;
    this.whitespaceMode = whitespaceMode;
  }

  /** @return What the element holds. */
  public ContentType getContentType() {
    return contentType;
  }

  /** @return How its whitespace is treated. */
  public WhitespaceMode getWhitespaceMode() {
    return whitespaceMode;
  }
}
