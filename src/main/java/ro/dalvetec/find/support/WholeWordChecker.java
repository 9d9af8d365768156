/*
 * Checks whether the span starting at startPos, as long as the expression, stands as a whole word,
 * testing only the character before it and the character after it. The caller must already know
 * the expression occurs there.
 */
package ro.dalvetec.find.support;

/**
 * Tells whether a match is a whole word: the characters around it are not word characters
 * (where the expression itself starts or ends with a word character).
 */
public class WholeWordChecker {

  /**
   * Private constructor.
   */
  private WholeWordChecker() {
  }

  /**
   * @param expression The searched text.
   * @param startPos The start of the match.
   * @param text The searched text.
   *
   * @return <code>true</code> if the match is a whole word.
   */
  public static boolean isWholeWord(String expression, int startPos, CharSequence text) {
    int end = startPos + expression.length();
    // Example: "cat" at offset 4 of "the cat." passes, because the space before it and the period
    // after it are not word characters. In "concat" at offset 3 it fails on the 'n' before it.
    boolean startOk = startPos == 0 || expression.isEmpty() || !isWordChar(expression.charAt(0))
        || !isWordChar(text.charAt(startPos - 1));
    boolean endOk = end >= text.length() || expression.isEmpty()
        || !isWordChar(expression.charAt(expression.length() - 1)) || !isWordChar(text.charAt(end));
    return startOk && endOk;
  }

  /**
   * @return <code>true</code> for a letter, digit or underscore.
   */
  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
