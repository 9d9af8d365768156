/*
 * Maps a line delimiter kind to its characters; the new line starts with the delimiter alone and
 * gets no indentation.
 */
package ro.dalvetec.exml.editor.markdown;

/**
 * What a Markdown text page inserts when a line is broken: the line delimiter alone, since
 * Markdown gives leading spaces a meaning (code blocks) and the page must not add them.
 */
public class MarkdownIndent {

  /** Line delimiter kind: a line feed. */
  public static final byte LF = 0;
  /** Line delimiter kind: a carriage return and a line feed. */
  public static final byte CRLF = 1;
  /** Line delimiter kind: a carriage return. */
  public static final byte CR = 2;

  /**
   * Utility class.
   */
  private MarkdownIndent() {
  }

  /**
   * @param newLineChars The kind of line delimiter, {@link #LF}, {@link #CRLF} or {@link #CR}.
   * @return The text that starts the new line.
   */
  public static String getPrefix(byte newLineChars) {
    // Any value other than CRLF or CR, including unknown kinds, gives a line feed.
    switch (newLineChars) {
      case CRLF:
        return "\r\n";
      case CR:
        return "\r";
      default:
        return "\n";
    }
  }
}
