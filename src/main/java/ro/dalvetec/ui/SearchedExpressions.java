/*
 * Keeps a most-recent-first list of search expressions that is stored with the options. add is the
 * only method that removes duplicates and caps the list at MAX_SIZE. setExpressions and clone
 * replace the list or copy it as it is.
 */
package ro.dalvetec.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.options.PersistentObject;

/**
 * The history of the expressions searched in a search field, the latest first. It is kept in
 * the options.
 */
public class SearchedExpressions implements PersistentObject, Serializable {

  private static final long serialVersionUID = 1L;

  /** The number of expressions kept. */
  public static final int MAX_SIZE = 15;

  /** The expressions, the latest first. */
  private List<String> expressions = new ArrayList<>();

  /**
   * Adds an expression at the start of the history. An expression already in it moves to the
   * start; the oldest ones beyond {@link #MAX_SIZE} are dropped. Empty expressions are ignored.
   *
   * @param expression The expression.
   */
  public void add(String expression) {
    // Only expressions that are null or all whitespace are skipped. Others are stored untrimmed,
    // so " a" and "a" are kept as two different entries.
    if (expression == null || expression.trim().isEmpty()) {
      return;
    }
    // equals-based removal followed by insertion at index 0 moves a repeated expression to the
    // front. For example, [b, a] plus "a" gives [a, b], not [a, b, a].
    expressions.remove(expression);
    expressions.add(0, expression);
    // At most one entry can be over the limit after an insert. When a 16th distinct expression is
    // added, the oldest one at the end is dropped.
    while (expressions.size() > MAX_SIZE) {
      expressions.remove(expressions.size() - 1);
    }
  }

  /**
   * @return The expressions, the latest first.
   */
  public String[] getExpressions() {
    // The caller gets a new array, so changing it does not change the history.
    return expressions.toArray(new String[0]);
  }

  /**
   * @param expressions The expressions, the latest first.
   */
  public void setExpressions(String[] expressions) {
    // The given array is copied into a new list as it is, with no deduplication, trimming or
    // MAX_SIZE cap. A null array leaves the history empty.
    this.expressions = new ArrayList<>();
    if (expressions != null) {
      for (String e : expressions) {
        this.expressions.add(e);
      }
    }
  }

  /**
   * @return A copy of the history.
   */
  @Override
  public Object clone() {
    SearchedExpressions copy = new SearchedExpressions();
    // The copy has its own list, so adding to either object leaves the other unchanged. The String
    // entries themselves are shared.
    copy.expressions = new ArrayList<>(expressions);
    return copy;
  }
}
