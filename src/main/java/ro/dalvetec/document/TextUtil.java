/*
 * Helpers for display text. One shortens a string to a character budget without splitting a word.
 * The other turns every whitespace run into a single space.
 */
package ro.dalvetec.document;

/**
 * Text helpers of the documents.
 */
public class TextUtil {

  private TextUtil() {
  }

  /**
   * Cuts a text at a word boundary so that it has at most a number of characters.
   *
   * @param text   The text.
   * @param length The maximum length.
   * @return The text when it is short enough, else its longest start that ends at a word end and
   *         fits, trimmed; empty when the first word does not fit.
   */
  public static String getSomeTextConsideringWordBounds(String text, int length) {
    // Text that already fits, including null, comes back unchanged.
    if (text == null || text.length() <= length) {
      return text;
    }
    int end = length;
    // The cut is at a word end when the next character is not part of the word.
    while (end > 0 && Character.isLetterOrDigit(text.charAt(end - 1)) && Character.isLetterOrDigit(text.charAt(end))) {
      end--;
    }
    return text.substring(0, end).trim();
  }

  /**
   * Replaces each run of whitespace (line ends, tabs, no-break spaces included) with one space.
   *
   * @param text The text.
   * @return The text with collapsed whitespace; the ends are not trimmed.
   */
  public static String normalizeAndCollapseWhitespace(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    boolean inSpace = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // isSpaceChar also catches no-break spaces, which isWhitespace does not count.
      if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
        if (!inSpace) {
          sb.append(' ');
          inSpace = true;
        }
      } else {
        sb.append(c);
        inSpace = false;
      }
    }
    return sb.toString();
  }
}
