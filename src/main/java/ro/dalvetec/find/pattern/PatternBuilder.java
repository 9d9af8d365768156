/*
 * Gives a compiled pattern only for a regular-expression search with a non-empty expression,
 * leaving the compiling and its flags to PatternCompiler; a null result tells the caller to search
 * for plain text.
 */
package ro.dalvetec.find.pattern;

import java.util.regex.Pattern;

import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.regex.PatternCompiler;

/**
 * Builds the pattern of a replace: the regular expression compiled with the options, or none for a
 * plain text search.
 */
public class PatternBuilder {

  /**
   * Private constructor.
   */
  private PatternBuilder() {
  }

  /**
   * @param expression The expression.
   * @param options The options.
   * @param multiline <code>true</code> if the expression may match across lines.
   *
   * @return The pattern, <code>null</code> for a plain text search or an empty expression.
   */
  public static Pattern createPattern(String expression, FindOptions options, boolean multiline) {
    // A malformed expression makes Pattern.compile throw PatternSyntaxException, which passes
    // through here.
    return options.isRegexp() && expression != null && !expression.isEmpty()
        ? PatternCompiler.compile(expression, options, multiline) : null;
  }
}
