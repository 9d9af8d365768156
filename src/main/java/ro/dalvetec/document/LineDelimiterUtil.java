/*
 * Rewrites every line end in a text to one chosen delimiter.
 */
package ro.dalvetec.document;

/**
 * Line delimiter helpers.
 */
public class LineDelimiterUtil {

  /**
   * Private constructor.
   */
  private LineDelimiterUtil() {
  }

  /**
   * @param text A text.
   * @param delimiter The wanted line delimiter.
   * @return The text with every line delimiter (CR LF, CR or LF) replaced by the wanted one.
   */
  public static String convertLineDelimiters(String text, String delimiter) {
    // CR LF comes first in the alternation, so it is replaced once, not as two line ends;
    // quoteReplacement keeps a $ or backslash in the delimiter literal. Example: a, CR LF, b, CR,
    // c with LF gives a, LF, b, LF, c.
    return text.replaceAll("\r\n|\r|\n", java.util.regex.Matcher.quoteReplacement(delimiter));
  }
}
