/*
 * Two helpers for regex find and replace. One expands a replacement template for a single match
 * without building the whole replaced text. The other turns plain text into a pattern that accepts
 * any amount of whitespace wherever the text has some.
 */
package ro.dalvetec.find.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the regular expressions of the find and replace.
 */
public class RegexUtil {

  /**
   * Private constructor.
   */
  private RegexUtil() {
  }

  /**
   * Expands the replacement of a match: <code>$n</code> and <code>${name}</code> stand for the
   * groups, and a backslash escapes the next character.
   *
   * @param matcher The matcher, on the match.
   * @param pattern The pattern.
   * @param replacement The replacement.
   * @param literal <code>true</code> to take the replacement as it is.
   *
   * @return The expanded replacement.
   */
  public static String expandReplacement(Matcher matcher, Pattern pattern, String replacement, boolean literal) {
    if (literal) {
      return replacement;
    }
    StringBuilder sb = new StringBuilder();
    // appendTail gives the text from the last append position on, so its length locates that position.
    int prefix = matcher.start() - matcher.end() + matcher.appendTail(new StringBuilder()).length();
    // The matcher must be on a match. This call moves its append position to the match end, which
    // affects any later appendReplacement or appendTail on the same matcher.
    matcher.appendReplacement(sb, replacement);
    prefix -= matcher.appendTail(new StringBuilder()).length();
    // appendReplacement also appends the text before the match.
    return sb.substring(prefix);
  }

  /**
   * Turns a plain text into a regular expression matching it with any run of whitespace where the
   * text has whitespace: <code>"a  b"</code> gives <code>\Qa\E\s+\Qb\E</code>.
   *
   * @param text The plain text.
   *
   * @return The regular expression.
   */
  public static String toWhitespaceRegex(String text) {
    StringBuilder sb = new StringBuilder();
    StringBuilder word = new StringBuilder();
    boolean inSpace = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        if (!inSpace) {
          if (word.length() > 0) {
            sb.append(Pattern.quote(word.toString()));
            word.setLength(0);
          }
          // The flag collapses a run of whitespace into one \s+, and whitespace at the start or
          // end of the text yields a \s+ at that end.
          sb.append("\\s+");
          inSpace = true;
        }
      } else {
        word.append(c);
        inSpace = false;
      }
    }
    if (word.length() > 0) {
      sb.append(Pattern.quote(word.toString()));
    }
    return sb.toString();
  }
}
