package ro.dalvetec.basic.xml.encoding;

/**
 * Chooses the encoding of a document when it cannot be detected from its content.
 */
public interface EncodingChooser {
  /**
   * @param systemID        The document location.
   * @param defaultEncoding The encoding that would be used.
   * @return The encoding to use.
   */
  String chooseEncoding(String systemID, String defaultEncoding);
}
