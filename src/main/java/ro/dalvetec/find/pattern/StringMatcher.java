/*
 * Compiles a wildcard pattern once into a regex that must match the whole text, not just an
 * occurrence in it; when space normalizing is on, both the pattern and each text are trimmed and
 * their white-space runs turned into single spaces before they are compared.
 */
package ro.dalvetec.find.pattern;

import java.util.regex.Pattern;

/**
 * Matches texts against a pattern where <code>*</code> stands for any sequence of characters and
 * <code>?</code> for one character.
 */
public class StringMatcher {

  /**
   * The compiled pattern.
   */
  private final Pattern regex;

  /**
   * <code>true</code> to compare the texts with their white space runs as single spaces.
   */
  private final boolean normalizeSpaces;

  /**
   * Constructor.
   *
   * @param pattern The pattern.
   * @param ignoreCase <code>true</code> to ignore the case.
   * @param normalizeSpaces <code>true</code> to compare with the white space runs of the pattern
   * and of the texts as single spaces, trimmed (as public IDs are compared).
   * @param ignoreWildCards <code>true</code> to take <code>*</code> and <code>?</code> literally.
   */
  public StringMatcher(String pattern, boolean ignoreCase, boolean normalizeSpaces, boolean ignoreWildCards) {
    this.normalizeSpaces = normalizeSpaces;
    String p = normalizeSpaces ? normalize(pattern) : pattern;
    StringBuilder regexText = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    // Plain characters gather into literal runs that are quoted, so regex symbols stay literal;
    // with ignoreWildCards the whole pattern becomes one quoted run. Example: "a  b*" normalizes
    // to "a b*" and compiles to \Qa b\E.*, which matches " a\tb c " once that normalizes to "a b
    // c".
    for (int i = 0; i < p.length(); i++) {
      char c = p.charAt(i);
      if (!ignoreWildCards && (c == '*' || c == '?')) {
        if (literal.length() > 0) {
          regexText.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regexText.append(c == '*' ? ".*" : ".");
      } else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      regexText.append(Pattern.quote(literal.toString()));
    }
    // DOTALL lets * cross line ends in the text.
    regex = Pattern.compile(regexText.toString(),
        Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
  }

  /**
   * @param text A text.
   *
   * @return <code>true</code> if the whole text matches the pattern.
   */
  public boolean matches(String text) {
    if (text == null) {
      return false;
    }
    return regex.matcher(normalizeSpaces ? normalize(text) : text).matches();
  }

  /**
   * @return The text with its white space runs as single spaces, trimmed.
   */
  private static String normalize(String text) {
    return text.trim().replaceAll("\\s+", " ");
  }
}
