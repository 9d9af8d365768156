/*
 * An immutable set of search options: the file pattern, the text, an optional XPath limit, the
 * case and regex flags, and a match cap. The constructor stores them as given and checks nothing.
 * The getters return them unchanged, so any null or range rule is left to the code that runs the
 * search.
 */
package ro.dalvetec.exml.workspace.api.standalone.project;

/**
 * What to search for in the project: the text or XPath expression, the file names to look in and
 * how to match.
 */
public class SearchParams {

  private final String fileNameWildcard;
  private final String searchString;
  private final String xpathExpression;
  /**
   * When false, a search for "Title" should also match "title" and "TITLE".
   */
  private final boolean caseSensitive;
  /**
   * When true, the search string is read as a regular expression, so characters such as '.' and
   * '*' act as pattern operators and not as literal text.
   */
  private final boolean regexp;
  /**
   * Not validated, so zero or a negative cap reaches the search unchanged.
   */
  private final int maxMatches;

  /**
   * @param fileNameWildcard The file name pattern, "*" for all files.
   * @param searchString The text to find.
   * @param xpathExpression An XPath expression that limits the search to the nodes it selects, or
   *          null.
   * @param caseSensitive <code>true</code> for a case sensitive search.
   * @param regexp <code>true</code> when the text is a regular expression.
   * @param maxMatches The most matches to collect.
   */
  public SearchParams(String fileNameWildcard, String searchString, String xpathExpression,
      boolean caseSensitive, boolean regexp, int maxMatches) {
    this.fileNameWildcard = fileNameWildcard;
    this.searchString = searchString;
    this.xpathExpression = xpathExpression;
    this.caseSensitive = caseSensitive;
    this.regexp = regexp;
    this.maxMatches = maxMatches;
  }

  /** @return The file name pattern. */
  public String getFileNameWildcard() {
    return fileNameWildcard;
  }

  /** @return The text to find. */
  public String getSearchString() {
    return searchString;
  }

  /** @return The XPath expression, or null. */
  public String getXpathExpression() {
    return xpathExpression;
  }

  /** @return <code>true</code> for a case sensitive search. */
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  /** @return <code>true</code> when the text is a regular expression. */
  public boolean isRegexp() {
    return regexp;
  }

  /** @return The most matches to collect. */
  public int getMaxMatches() {
    return maxMatches;
  }
}
