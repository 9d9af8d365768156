/*
 * Tells the YAML lexer state at a caret offset by rescanning the text around it rather than
 * keeping state between calls. getStateAt finds the start of the offset's line and first asks
 * isInBlockScalar, which walks earlier lines upward by indentation and checks them with
 * opensBlockScalar. Otherwise getLineState scans from the line start to the offset, tracking
 * quotes, comments and the key separator.
 */
package com.valtevik.tokenmarker.yaml;

import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * Token marker for YAML. Its lexer states tell where the caret is: in a key (1), a quoted value
 * (4), a comment (5), a block scalar (10), or elsewhere in a value (0).
 */
public class YAMLLexerTokenMarker extends TokenMarker {

  /** Value state. */
  public static final int STATE_VALUE = 0;
  /** Key state (also inside a quoted key). */
  public static final int STATE_KEY = 1;
  /** Inside a quoted value. */
  public static final int STATE_QUOTE = 4;
  /** Inside a comment. */
  public static final int STATE_COMMENT = 5;
  /** Inside a block scalar ("|" or ">"). */
  public static final int STATE_BLOCK_SCALAR = 10;

  /**
   * Constructor.
   */
  public YAMLLexerTokenMarker() {
    // Registers the marker for the text/yaml content type.
    super("text/yaml", false);
  }

  @Override
  public int getStateAt(CharSequence text, int offset) {
    int lineStart = offset;
    // Steps back to just after the previous line break, either LF or CR, or to the start of the
    // text.
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') {
      lineStart--;
    }
    // Block scalars are checked first because their lines are free text, where '#', quotes and ':'
    // have no meaning.
    if (isInBlockScalar(text, lineStart)) {
      return STATE_BLOCK_SCALAR;
    }
    return getLineState(text, lineStart, offset);
  }

  /**
   * @return The state at the end of the part of a line between the two offsets.
   */
  private static int getLineState(CharSequence text, int from, int to) {
    char quote = 0;
    boolean separatorSeen = false;
    for (int i = from; i < to; i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        // In double quotes a backslash escapes the next character, so "a\"b" stays open past the
        // escaped quote.
        if (quote == '"' && c == '\\') {
          i++;
        } else if (c == quote) {
          // In single quotes a doubled quote ('') is an escaped quote and does not close the
          // string.
          if (quote == '\'' && i + 1 < to && text.charAt(i + 1) == '\'') {
            i++;
          } else {
            quote = 0;
          }
        }
      } else if (c == '#' && (i == from || Character.isWhitespace(text.charAt(i - 1)))) {
        return STATE_COMMENT;
      } else if ((c == '"' || c == '\'') && (i == from || isTokenStart(text.charAt(i - 1)))) {
        quote = c;
      } else if (c == ':' && (i + 1 >= text.length() || Character.isWhitespace(text.charAt(i + 1)))) {
        separatorSeen = true;
      }
    }
    // The state after an open quote depends on the side of the separator: "key: 'va" ends in
    // STATE_QUOTE, "'ke" in STATE_KEY.
    if (quote != 0) {
      return separatorSeen ? STATE_QUOTE : STATE_KEY;
    }
    return separatorSeen ? STATE_VALUE : STATE_KEY;
  }

  /**
   * @return <code>true</code> when the char before a quote lets the quote open a scalar.
   */
  private static boolean isTokenStart(char c) {
    return Character.isWhitespace(c) || c == '[' || c == '{' || c == ',' || c == '-' || c == ':';
  }

  /**
   * @return <code>true</code> when the line starting at the offset lies in a block scalar opened
   * on an earlier, less indented line.
   */
  private static boolean isInBlockScalar(CharSequence text, int lineStart) {
    int indent = indentOf(text, lineStart);
    boolean blank = isBlank(text, lineStart);
    int pos = lineStart;
    // Walks earlier lines upward, one at a time, toward the start of the text.
    while (pos > 0) {
      int prevEnd = pos - 1;
      // For a CRLF break, steps back over both characters so the previous line does not end with
      // an empty line.
      if (prevEnd > 0 && text.charAt(prevEnd) == '\n' && text.charAt(prevEnd - 1) == '\r') {
        prevEnd--;
      }
      int prevStart = prevEnd;
      while (prevStart > 0 && text.charAt(prevStart - 1) != '\n' && text.charAt(prevStart - 1) != '\r') {
        prevStart--;
      }
      pos = prevStart;
      // Blank lines say nothing about indentation and are passed over.
      if (isBlank(text, prevStart)) {
        continue;
      }
      int prevIndent = indentOf(text, prevStart);
      // A non-blank line indented no deeper than an earlier line cannot be inside a scalar opened
      // at or above that line, so the search stops.
      if (!blank && indent <= prevIndent) {
        // Not deeper than this line: no block scalar can hold us through it.
        return false;
      }
      String line = text.subSequence(prevStart, prevEnd).toString();
      // The nearest shallower line that ends with a block indicator opens the scalar holding this
      // line.
      if (opensBlockScalar(line)) {
        return true;
      }
      if (blank) {
        // For a blank line, the first non-blank line above sets the reference as one deeper than
        // itself. So in "a: |", "  x", "" the blank line takes indent 3 from "  x", and "a: |" at
        // indent 0 then opens the scalar.
        indent = prevIndent + 1;
        blank = false;
      }
    }
    return false;
  }

  /**
   * @return <code>true</code> when the line ends with a block scalar indicator ("|", "&gt;", with
   * chomping or indentation indicators).
   */
  private static boolean opensBlockScalar(String line) {
    String t = line;
    // A trailing comment after " #" is cut off unless the scan up to it ends inside a quote.
    int hash = t.indexOf(" #");
    if (hash != -1 && getLineState(t, 0, hash) != STATE_QUOTE) {
      t = t.substring(0, hash);
    }
    t = t.trim();
    // Matches an optional "key: " or "- " prefix followed by '|' or '>' with optional chomping and
    // indentation indicators, as in "key: |-" or "- >2". A bare indicator without a prefix may be
    // at most three characters long.
    return t.matches("(.*(:|-)\\s+)?[|>][+-]?[1-9]?[+-]?") && (t.length() <= 3 || t.contains(" "));
  }

  /**
   * @return The number of leading blanks of the line starting at the offset.
   */
  private static int indentOf(CharSequence text, int lineStart) {
    // Counts both spaces and tabs as indentation.
    int i = lineStart;
    while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
      i++;
    }
    return i - lineStart;
  }

  /**
   * @return <code>true</code> when the line starting at the offset holds only blanks.
   */
  private static boolean isBlank(CharSequence text, int lineStart) {
    int i = lineStart;
    // A line that ends the text with no break is also scanned to its end; an offset at the very
    // end counts as blank.
    while (i < text.length() && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
      if (!Character.isWhitespace(text.charAt(i))) {
        return false;
      }
      i++;
    }
    return true;
  }
}
