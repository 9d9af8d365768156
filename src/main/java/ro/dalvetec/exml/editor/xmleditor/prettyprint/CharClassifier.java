/*
 * Static predicates that sort single characters into classes: whitespace, characters with no
 * visible text, word separators and token separators. Each builds on the JDK Character methods,
 * and isIgnorable and isSeparatorChar both reuse isWhitespace.
 */
package ro.dalvetec.exml.editor.xmleditor.prettyprint;

/**
 * Character classes used when formatting and when walking text word by word.
 */
public final class CharClassifier {

  /**
   * Not instantiated.
   */
  private CharClassifier() {
  }

  /**
   * @param c A character.
   *
   * @return <code>true</code> for XML whitespace (space, tab, CR, LF) and the other Unicode
   * whitespace and no-break space characters.
   */
  public static boolean isWhitespace(char c) {
    // The four XML whitespace characters are tested first as a fast path. Character.isSpaceChar
    // adds the no-break spaces that Character.isWhitespace leaves out.
    return c == ' ' || c == '\t' || c == '\n' || c == '\r'
        || Character.isWhitespace(c) || Character.isSpaceChar(c);
  }

  /**
   * @param c A character.
   *
   * @return <code>true</code> for characters that carry no visible text: whitespace, control and
   * format characters (zero width spaces, joiners, soft hyphen, byte order mark).
   */
  public static boolean isIgnorable(char c) {
    int type = Character.getType(c);
    // CONTROL covers characters such as NUL, and FORMAT is the Unicode Cf category. Whitespace
    // control characters such as tab are already accepted by isWhitespace.
    return isWhitespace(c) || type == Character.CONTROL || type == Character.FORMAT;
  }

  /**
   * @param c A character.
   *
   * @return <code>true</code> for characters that end a word: anything but letters, digits and
   * the underscore.
   */
  public static boolean isWordSeparator(char c) {
    // The underscore counts as part of a word, so snake_case names move as one word. Any
    // punctuation, symbol or whitespace ends a word.
    return !Character.isLetterOrDigit(c) && c != '_';
  }

  /**
   * @param c A character.
   *
   * @return <code>true</code> for characters that separate tokens: whitespace, punctuation and
   * symbols; letters, digits and marks are not separators.
   */
  public static boolean isSeparatorChar(char c) {
    if (isWhitespace(c)) {
      return true;
    }
    int type = Character.getType(c);
    // Combining marks stay with the letter before them, so a letter followed by a combining accent
    // is not split. Everything else that is not a letter or digit separates tokens, including the
    // underscore, which is connector punctuation.
    return !(Character.isLetterOrDigit(c)
        || type == Character.NON_SPACING_MARK
        || type == Character.COMBINING_SPACING_MARK
        || type == Character.ENCLOSING_MARK);
  }
}
