/*
 * Checked exception that BasicXmlUtil.unescape raises for a numeric character reference that does
 * not parse or names no valid code point.
 */
package ro.dalvetec.basic.xml;

/**
 * Thrown when a text holds a malformed reference that cannot be decoded.
 */
public class UnescapeParseException extends Exception {
  /**
   * Constructor.
   *
   * @param message The message.
   */
  public UnescapeParseException(String message) {
    super(message);
  }
}
