/*
 * Tests whether a whitespace-separated list contains a token, by exact match.
 */
package ro.dalvetec.util;

import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * @param text A whitespace-separated list of tokens, may be null.
   * @param token The token.
   * @return <code>true</code> if the token is one of the tokens of the text.
   */
  public static boolean containsToken(String text, String token) {
    if (text == null) {
      return false;
    }
    // With no delimiters given, StringTokenizer splits on space, tab, newline, carriage return and
    // form feed, so "a\tb c" has tokens a, b and c. A token that contains whitespace can never
    // match, and containsToken("ab", "a") is false.
    StringTokenizer tok = new StringTokenizer(text);
    while (tok.hasMoreTokens()) {
      if (tok.nextToken().equals(token)) {
        return true;
      }
    }
    return false;
  }
}
