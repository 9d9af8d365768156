/*
 * Wraps JDK parsing so that null and bad texts both throw this package's NumberFormatException,
 * with a message quoting the text. Boxed integers 0 to 1023 come from a table filled once at class
 * load, so valueOfInteger returns the same instance for equal small values.
 */
package ro.dalvetec.basic.util;

/**
 * Parses numbers, reporting bad texts with {@link NumberFormatException}, and boxes small
 * integers from a cache.
 */
public class NumberParserUtil {
  /**
   * The cached boxed integers.
   */
  private static final Integer[] CACHE = new Integer[1024];
  static {
    // Each index holds its own value, so the table can be indexed directly.
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = Integer.valueOf(i);
    }
  }

  /**
   * Private constructor.
   */
  private NumberParserUtil() {
  }

  /**
   * Parses an integer. Surrounding white space is ignored.
   *
   * @param text The text.
   * @return The integer.
   * @throws NumberFormatException If the text is not an integer.
   */
  public static int parseInt(String text) throws NumberFormatException {
    if (text == null) {
      // Null is reported as a format error rather than a NullPointerException.
      throw new NumberFormatException("null");
    }
    try {
      // trim removes leading and trailing control characters and spaces, so ' 42\n' parses as 42;
      // values outside the int range fail.
      return Integer.parseInt(text.trim());
    } catch (java.lang.NumberFormatException e) {
      // The JDK exception is replaced, not chained; the message shows the untrimmed text.
      throw new NumberFormatException("Not an integer: " + text);
    }
  }

  /**
   * Parses a float. Surrounding white space is ignored.
   *
   * @param text The text.
   * @return The number.
   * @throws NumberFormatException If the text is not a number.
   */
  public static float parseFloat(String text) throws NumberFormatException {
    if (text == null) {
      throw new NumberFormatException("null");
    }
    try {
      // Float.parseFloat also accepts forms such as '1e3', 'NaN' and 'Infinity'.
      return Float.parseFloat(text.trim());
    } catch (java.lang.NumberFormatException e) {
      throw new NumberFormatException("Not a number: " + text);
    }
  }

  /**
   * Boxes an integer.
   *
   * @param value The value.
   * @return The boxed value, shared for small values.
   */
  public static Integer valueOfInteger(int value) {
    // Negative and large values fall back to Integer.valueOf; e.g. 5 comes from the table, 2000
    // does not.
    return value >= 0 && value < CACHE.length ? CACHE[value] : Integer.valueOf(value);
  }

  /**
   * Parses an integer and boxes it.
   *
   * @param text The text.
   * @return The boxed value.
   * @throws NumberFormatException If the text is not an integer.
   */
  public static Integer valueOfInteger(String text) throws NumberFormatException {
    return valueOfInteger(parseInt(text));
  }
}
