/*
 * Stands in for the Saxon extension's starttag ParseException (not in Saxon-HE): text that does
 * not parse as the expected markup.
 */
package net.sf.saxon.serialize.starttag;

/**
 * Parse failure.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public ParseException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
