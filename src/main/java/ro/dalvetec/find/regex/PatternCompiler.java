/*
 * Maps search options onto java.util.regex flags and compiles: case is ignored, Unicode-aware,
 * unless the options ask for case sensitivity, and multiline adds MULTILINE and DOTALL together.
 */
package ro.dalvetec.find.regex;

import java.util.regex.Pattern;

import ro.dalvetec.find.FindOptions;

/**
 * Compiles the regular expression of a search with its options.
 */
public class PatternCompiler {

  /**
   * Private constructor.
   */
  private PatternCompiler() {
  }

  /**
   * @param expression The regular expression.
   * @param options The options: case sensitivity.
   * @param multiline <code>true</code> if "." also matches line ends and ^ and $ match at every line.
   *
   * @return The pattern.
   */
  public static Pattern compile(String expression, FindOptions options, boolean multiline) {
    int flags = 0;
    if (!options.isCaseSensitive()) {
      flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    }
    if (multiline) {
      flags |= Pattern.MULTILINE | Pattern.DOTALL;
    }
    // An invalid expression throws PatternSyntaxException from here to the caller.
    return Pattern.compile(expression, flags);
  }
}
