/*
 * Turns a search string with * and ? wildcards into a regular expression once, in the constructor,
 * and then tests texts for an occurrence of it anywhere. A null or empty search string compiles
 * nothing, and then every text, null included, matches.
 */
package ro.dalvetec.find.criteria;

import java.util.regex.Pattern;

/**
 * What to find in a text: a string that may hold wildcards (<code>*</code> any characters,
 * <code>?</code> one character), found anywhere in the text.
 */
public class FindCriteria {

  /**
   * The text to find, as typed.
   */
  private final String text;

  /**
   * The compiled text, <code>null</code> for an empty text.
   */
  private final Pattern pattern;

  /**
   * @param text The text to find, may hold wildcards.
   * @param caseSensitive <code>true</code> to tell upper from lower case.
   */
  public FindCriteria(String text, boolean caseSensitive) {
    this.text = text != null ? text : "";
    if (this.text.isEmpty()) {
      pattern = null;
    } else {
      // Plain characters collect in literal and are quoted as one run, so regex symbols typed by
      // the user stay literal: "a.b*c?" becomes \Qa.b\E.*\Qc\E. as a regex.
      StringBuilder regex = new StringBuilder();
      StringBuilder literal = new StringBuilder();
      for (char ch : this.text.toCharArray()) {
        if (ch == '*' || ch == '?') {
          if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
            literal.setLength(0);
          }
          regex.append(ch == '*' ? ".*" : ".");
        } else {
          literal.append(ch);
        }
      }
      if (literal.length() > 0) {
        regex.append(Pattern.quote(literal.toString()));
      }
      // DOTALL lets * and ? also cross line ends; case is ignored, Unicode-aware, unless
      // caseSensitive is set.
      pattern = Pattern.compile(regex.toString(),
          caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
  }

  /**
   * @return The text to find, as typed.
   */
  public String getText() {
    return text;
  }

  /**
   * @return <code>true</code> if the text to find is empty: everything matches.
   */
  public boolean isEmpty() {
    return pattern == null;
  }

  /**
   * @param value A text.
   *
   * @return <code>true</code> if the text to find occurs in it.
   */
  public boolean matches(String value) {
    // find() looks for the pattern anywhere in the value, so "b*" matches "abc"; a null value
    // matches only the empty search.
    return pattern == null || (value != null && pattern.matcher(value).find());
  }
}
