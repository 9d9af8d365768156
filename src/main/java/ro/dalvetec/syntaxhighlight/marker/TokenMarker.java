/*
 * Holds the content type a token marker applies to and whether that type is XML-like, and answers
 * lexer-state queries. Instances come from TokenMarkerFactory, which sets the XML flag from its
 * table of marked content types.
 */
package ro.dalvetec.syntaxhighlight.marker;

/**
 * Splits the text of a document of one content type into highlighted tokens. The tokenizing
 * itself belongs to the syntax highlighting engine; this type names the content type it marks.
 */
public class TokenMarker {

  /** The content type marked. */
  private final String contentType;

  /** <code>true</code> for an XML-like content type. */
  private final boolean xml;

  /**
   * Constructor.
   *
   * @param contentType The content type marked.
   * @param xml <code>true</code> for an XML-like content type.
   */
  public TokenMarker(String contentType, boolean xml) {
    this.contentType = contentType;
    this.xml = xml;
  }

  /**
   * @return The content type marked.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @return <code>true</code> for an XML-like content type.
   */
  public boolean isXml() {
    return xml;
  }

  /**
   * Gets the lexer state at an offset (the context the next typed character falls in). A marker
   * without lexer states reports the default state, 0.
   *
   * @param text The text.
   * @param offset The offset.
   * @return The lexer state.
   */
  public int getStateAt(CharSequence text, int offset) {
    // The text and offset are ignored, so every position reports state 0 unless a subclass
    // overrides this method.
    return 0;
  }
}
