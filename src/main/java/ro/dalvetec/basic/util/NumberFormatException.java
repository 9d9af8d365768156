/*
 * Has the same simple name as java.lang.NumberFormatException and extends it, so code catching the
 * JDK exception also catches this one.
 */
package ro.dalvetec.basic.util;

/**
 * Thrown by {@link NumberParserUtil} when a text is not a number.
 */
public class NumberFormatException extends java.lang.NumberFormatException {
  /**
   * Constructor.
   *
   * @param message The message.
   */
  public NumberFormatException(String message) {
    super(message);
  }
}
