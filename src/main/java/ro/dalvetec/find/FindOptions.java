/*
 * Mutable holder of the search flags, read by the searchers to decide how a text or expression
 * matches. A new instance searches forward, case-insensitively, for plain text with no whole-word,
 * multi-line or whitespace relaxation. clone gives a fully independent copy, since every field is
 * a primitive boolean.
 */
package ro.dalvetec.find;

/**
 * The options of a search: case, whole words, regular expression, multi-line, direction, extra
 * whitespace.
 */
public class FindOptions implements Cloneable {

  /** <code>true</code> for a case sensitive search. */
  private boolean caseSensitive;
  /** <code>true</code> to match whole words only (plain text). */
  private boolean wholeWords;
  /** <code>true</code> if the expression is a regular expression. */
  private boolean regexp;
  /** <code>true</code> if a regular expression may match across lines ("." matches new lines). */
  private boolean multilineSearch;
  /** <code>true</code> to search forward. */
  private boolean forwardDirection = true;
  /** <code>true</code> to let any run of whitespace in a plain text match any other. */
  private boolean ignoreExtraWhitespace;

  /** @return <code>true</code> for a case sensitive search. */
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  /** @param caseSensitive <code>true</code> for a case sensitive search. */
  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  /** @return <code>true</code> to match whole words only. */
  public boolean isWholeWords() {
    return wholeWords;
  }

  /** @param wholeWords <code>true</code> to match whole words only. */
  public void setWholeWords(boolean wholeWords) {
    this.wholeWords = wholeWords;
  }

  /** @return <code>true</code> if the expression is a regular expression. */
  public boolean isRegexp() {
    return regexp;
  }

  /** @param regexp <code>true</code> if the expression is a regular expression. */
  public void setRegexp(boolean regexp) {
    this.regexp = regexp;
  }

  /** @return <code>true</code> if a regular expression may match across lines. */
  public boolean isMultilineSearch() {
    return multilineSearch;
  }

  /** @param multilineSearch <code>true</code> if a regular expression may match across lines. */
  public void setMultilineSearch(boolean multilineSearch) {
    this.multilineSearch = multilineSearch;
  }

  /** @return <code>true</code> to search forward. */
  public boolean isForwardDirection() {
    // The only flag that starts true; setting it false asks for a backward search.
    return forwardDirection;
  }

  /** @param forwardDirection <code>true</code> to search forward. */
  public void setForwardDirection(boolean forwardDirection) {
    this.forwardDirection = forwardDirection;
  }

  /** @return <code>true</code> to let any run of whitespace match any other. */
  public boolean isIgnoreExtraWhitespace() {
    return ignoreExtraWhitespace;
  }

  /** @param ignoreExtraWhitespace <code>true</code> to let any run of whitespace match any other. */
  public void setIgnoreExtraWhitespace(boolean ignoreExtraWhitespace) {
    this.ignoreExtraWhitespace = ignoreExtraWhitespace;
  }

  @Override
  public Object clone() {
    try {
      // A shallow copy is a full copy here because all fields are booleans, so changing the clone
      // never affects the original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Not reachable while the class implements Cloneable; the rethrow only satisfies the checked
      // exception declared by Object.clone.
      throw new IllegalStateException(e);
    }
  }
}
