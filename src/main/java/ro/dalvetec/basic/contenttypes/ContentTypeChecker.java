/*
 * Decides from a content type string whether it names XML or an XML-based language. It normalises
 * case, surrounding spaces and parameters, then matches against a fixed set of types or the "+xml"
 * suffix.
 */
package ro.dalvetec.basic.contenttypes;

import java.util.Set;

/**
 * Tells which content types hold XML documents.
 */
public final class ContentTypeChecker {

  /**
   * The content types of the XML based languages.
   */
  private static final Set<String> XML_TYPES = Set.of("text/xml", "application/xml", "text/xsl",
      "text/xsd", "text/wsdl", "text/rng", "text/sch", "text/nvdl", "text/xproc", "text/xspec",
      "text/ant", "text/exf", "text/xhtml");

  private ContentTypeChecker() {
  }

  /**
   * @param contentType A content type, may be <code>null</code>.
   * @return <code>true</code> for XML and the XML based languages (including the "+xml" types).
   */
  public static boolean isXMLContentType(String contentType) {
    if (contentType == null) {
      return false;
    }
    String ct = contentType.trim().toLowerCase();
    // Parameters are cut off before the lookup. For example, " Application/XHTML+XML;
    // charset=UTF-8" becomes "application/xhtml+xml", which matches through the "+xml" suffix.
    int params = ct.indexOf(';');
    if (params >= 0) {
      ct = ct.substring(0, params).trim();
    }
    return XML_TYPES.contains(ct) || ct.endsWith("+xml");
  }
}
