/*
 * Shortens texts and paths for display, counts lines, tests for white space and escapes regular
 * expression characters. The shortening methods keep results within the given length with the
 * ellipsis counted in, and truncateName falls back to getSomeTextAtEnd when dropping middle
 * folders is not enough. isLargeMessage combines the length and line limits with getNumberOfLines.
 */
package ro.dalvetec.basic.util;

/**
 * Text helpers: shortening texts for display, counting lines, white space checks.
 */
public class BasicTextUtil {
  /**
   * The marker put where text was cut.
   */
  public static final String ELLIPSIS = "...";

  /**
   * A message longer than this is shown in a scrollable area.
   */
  public static final int LARGE_MESSAGE_LENGTH = 1000;

  /**
   * A message with more lines than this is shown in a scrollable area.
   */
  public static final int LARGE_MESSAGE_LINES = 20;

  /**
   * Private constructor.
   */
  private BasicTextUtil() {
  }

  /**
   * Gets the beginning of a text, at most <code>length</code> characters, ending with "..." when cut.
   *
   * @param text   The text.
   * @param length The maximum length.
   * @return The text, shortened if needed.
   */
  public static String getSomeText(String text, int length) {
    if (text == null || text.length() <= length) {
      return text;
    }
    // When the limit leaves no room for the ellipsis the text is cut without it; e.g. length 2
    // gives the first 2 characters, and a negative length gives an empty string.
    if (length <= ELLIPSIS.length()) {
      return text.substring(0, Math.max(0, length));
    }
    // Example: 'abcdefghij' with length 6 keeps 3 characters and gives 'abc...'.
    return text.substring(0, length - ELLIPSIS.length()) + ELLIPSIS;
  }

  /**
   * Gets the end of a text, at most <code>length</code> characters, starting with "..." when cut.
   *
   * @param text   The text.
   * @param length The maximum length.
   * @return The text, shortened if needed.
   */
  public static String getSomeTextAtEnd(String text, int length) {
    if (text == null || text.length() <= length) {
      return text;
    }
    if (length <= ELLIPSIS.length()) {
      // The same cut taken from the end; a length of 0 or less gives an empty string.
      return text.substring(text.length() - Math.max(0, length));
    }
    // Example: 'abcdefghij' with length 6 gives '...hij'.
    return ELLIPSIS + text.substring(text.length() - (length - ELLIPSIS.length()));
  }

  /**
   * Shortens a path for display by replacing its middle folders with "...", keeping the first
   * segment and as much of the end as fits.
   *
   * @param path      The path.
   * @param maxLength The maximum length.
   * @return The path, shortened if needed.
   */
  public static String truncateName(String path, int maxLength) {
    if (path == null || path.length() <= maxLength) {
      return path;
    }
    // The search starts at index 1 so that a leading separator stays inside the head; e.g.
    // '/usr/local/lib' gets the head '/usr/'.
    int firstSep = indexOfSeparator(path, 1);
    if (firstSep != -1) {
      String head = path.substring(0, firstSep + 1);
      // Drop whole segments from the middle while too long.
      int cut = firstSep + 1;
      while (true) {
        int next = indexOfSeparator(path, cut);
        if (next == -1) {
          break;
        }
        cut = next + 1;
        // Each pass drops one more segment after the head; e.g. 'C:/a/b/c/file.txt' with limit 15
        // tries 'C:/.../b/c/file.txt' (19), then 'C:/.../c/file.txt' (17), then returns
        // 'C:/.../file.txt' (15).
        String candidate = head + ELLIPSIS + path.charAt(next) + path.substring(cut);
        if (candidate.length() <= maxLength) {
          return candidate;
        }
      }
    }
    // Reached when the path has no separator after its first character, or when even the head plus
    // the last segment is too long; the end of the path is kept.
    return getSomeTextAtEnd(path, maxLength);
  }

  /**
   * @return The index of the first '/' or '\' at or after <code>from</code>, -1 if none.
   */
  private static int indexOfSeparator(String s, int from) {
    for (int i = from; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '/' || c == '\\') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Counts the lines of a text.
   *
   * @param text The text.
   * @return The number of lines (0 for <code>null</code>).
   */
  public static int getNumberOfLines(String text) {
    if (text == null) {
      return 0;
    }
    // A text with no line break, including the empty text, counts as one line.
    int lines = 1;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') {
        lines++;
      } else if (c == '\r') {
        lines++;
        // A carriage return followed by a line feed counts as one break, the line feed being
        // skipped; e.g. 'a\r\nb\rc' has 3 lines.
        if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
          i++;
        }
      }
    }
    return lines;
  }

  /**
   * @param message The message.
   * @return <code>true</code> if the message is too large for a plain dialog label.
   */
  public static boolean isLargeMessage(String message) {
    // A null message is never large.
    return message != null
        && (message.length() > LARGE_MESSAGE_LENGTH || getNumberOfLines(message) > LARGE_MESSAGE_LINES);
  }

  /**
   * @param ch     The characters.
   * @param start  The start index.
   * @param length The number of characters.
   * @return <code>true</code> if the range holds only XML white space.
   */
  public static boolean isWhitespace(char[] ch, int start, int length) {
    // The range must lie inside the array; an empty range counts as white space.
    for (int i = start; i < start + length; i++) {
      char c = ch[i];
      // These four are the only white space characters XML defines.
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
        return false;
      }
    }
    return true;
  }

  /**
   * Escapes a text so that it matches itself literally in a regular expression, or is inserted
   * literally as a replacement string.
   *
   * @param text The text.
   * @return The escaped text.
   */
  public static String escapeForRegExPattern(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length() + 8);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each metacharacter gets a backslash, e.g. 'a.b(c)' becomes 'a\.b\(c\)'. In a replacement
      // string a backslash also makes the next character literal, which is why the same escaping
      // serves both uses.
      if ("\\^$.|?*+()[]{}".indexOf(c) != -1) {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
