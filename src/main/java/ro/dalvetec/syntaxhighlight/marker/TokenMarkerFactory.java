/*
 * Maps the content types that have syntax highlighting to token markers. A static table is filled
 * once when the class loads: XML-like types map to true and the other text types to false. Lookups
 * are exact string matches, so a type carrying parameters such as a charset is not found.
 * newTokenMarker consults hasMarkerFor first and then builds a fresh marker carrying the table's
 * XML flag.
 */
package ro.dalvetec.syntaxhighlight.marker;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the token markers of the content types that have syntax highlighting.
 */
public class TokenMarkerFactory {

  /**
   * The content types with a token marker; the value tells if the type is XML-like.
   */
  private static final Map<String, Boolean> MARKED_TYPES = new HashMap<>();

  static {
    // Each type appears in only one of the two lists; if a type were added to both, the later put
    // for the text list would set it to false.
    for (String xmlType : new String[] {"text/xml", "application/xml", "text/xsl",
        "application/xslt+xml", "text/xsd", "application/xml-dtd", "text/dtd", "text/wsdl",
        "text/xhtml", "application/xhtml+xml", "text/html", "text/rng", "text/nvdl",
        "text/schematron", "text/xproc", "image/svg+xml", "text/xspec"}) {
      MARKED_TYPES.put(xmlType, Boolean.TRUE);
    }
    for (String textType : new String[] {"text/plain", "text/css", "text/less",
        "text/javascript", "application/javascript", "application/json", "text/json",
        "application/jsonl", "text/yaml", "application/yaml", "text/markdown", "text/x-markdown",
        "text/rnc", "text/xquery", "application/xquery", "text/sql", "text/php", "text/java",
        "text/x-java", "text/properties", "text/x-python", "text/shell", "text/batch",
        "text/c", "text/cpp", "text/csharp", "text/lua", "text/perl", "text/ruby"}) {
      MARKED_TYPES.put(textType, Boolean.FALSE);
    }
  }

  /**
   * Private constructor.
   */
  private TokenMarkerFactory() {
    // Static access only.
  }

  /**
   * @param contentType A content type.
   * @return <code>true</code> if the content type has a token marker.
   */
  public static boolean hasMarkerFor(String contentType) {
    // The null check returns false before the lookup, so a null content type never reaches the
    // map.
    return contentType != null && MARKED_TYPES.containsKey(contentType);
  }

  /**
   * Creates the token marker of a content type.
   *
   * @param contentType The content type.
   * @return A new token marker, or <code>null</code> if the type has none.
   */
  public static TokenMarker newTokenMarker(String contentType) {
    // Any type outside the table, including null, yields null instead of a marker, so callers must
    // check the result.
    if (!hasMarkerFor(contentType)) {
      return null;
    }
    // Unboxing the stored Boolean cannot fail here, because the check above guarantees the key is
    // present and every stored value is non-null.
    return new TokenMarker(contentType, MARKED_TYPES.get(contentType));
  }

  /**
   * @param tokenMarker A token marker.
   * @return <code>true</code> if it marks an XML-like content type.
   */
  public static boolean isXmlTokenMarker(TokenMarker tokenMarker) {
    // A null marker counts as not XML-like, so callers can pass the possibly-null result of
    // newTokenMarker directly.
    return tokenMarker != null && tokenMarker.isXml();
  }
}
