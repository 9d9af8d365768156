/*
 * Contract for running a find or replace over a search source, where each operation defaults to
 * throwing UnsupportedOperationException so an implementation overrides only the calls it
 * supports. Callers must know which operations their executor implements, since an unsupported one
 * fails at run time rather than at compile time. The prepare hook is called before a source's
 * content is replaced and close after a replace all ends; both default to doing nothing, so an
 * executor needs them only when it holds state around a replace.
 */
package ro.dalvetec.find;

import java.io.IOException;

import javax.swing.text.BadLocationException;

/**
 * Runs a find or replace over a search source. An executor offers the calls it supports: the
 * count (and replace all) in an open document, or the find/replace over the content of a source.
 */
public interface FindReplaceExecutor {

  /**
   * Counts (or shows) the matches of an expression in the current document, or replaces them all.
   *
   * @param currentSource The searched source.
   * @param callback Receives the matches and problems.
   * @param hits <code>true</code> to report every match; <code>false</code> to replace them all.
   * @param replace <code>true</code> if this is a replace.
   * @param expression The expression.
   * @param replacement The replacement.
   * @param folderFileWildcard The wildcard of the searched files.
   * @param options The options.
   * @param matchesStored <code>true</code> if the matches are stored.
   * @param xpathExpr The XPath that limits the search, <code>null</code> if none.
   *
   * @return The number of matches (or replacements).
   *
   * @throws CallbackException If the callback stopped the search.
   * @throws IOException If the source cannot be read or written.
   * @throws BadLocationException If a position is wrong.
   * @throws FindException If the search failed.
   */
  default int countMatches(SearchSource currentSource, SearchCallback callback, boolean hits, boolean replace,
      String expression, String replacement, String folderFileWildcard, FindOptions options, boolean matchesStored,
      String xpathExpr) throws CallbackException, IOException, BadLocationException, FindException {
    // The exception is unchecked, so it escapes although it is not among the declared checked
    // exceptions; getClass puts the concrete implementing class in the message, which tells which
    // executor lacks the call.
    throw new UnsupportedOperationException("Counting matches is not supported by " + getClass().getName());
  }

  /**
   * Finds the matches of an expression in a source and replaces them.
   *
   * @param source The source.
   * @param callback Receives the matches and problems.
   * @param ignoreSelection <code>true</code> to only report the matches of the whole text.
   * @param ignoreReadOnly <code>true</code> to report the replacements without writing them.
   * @param regExp The expression.
   * @param replacement The replacement (with group references for a regular expression).
   * @param encoding The encoding of the source.
   * @param options The options.
   * @param recordUndoEdit <code>true</code> to record an undoable edit.
   * @param undoEditCaption The caption of the undoable edit.
   *
   * @return The number of matches.
   *
   * @throws CallbackException If the callback stopped the search.
   * @throws IOException If the source cannot be read or written.
   * @throws BadLocationException If a position is wrong.
   * @throws FindException If the search failed.
   */
  default int findAndReplace(SearchSource source, SearchCallback callback, boolean ignoreSelection,
      boolean ignoreReadOnly, String regExp, String replacement, String encoding, FindOptions options,
      boolean recordUndoEdit, String undoEditCaption)
      throws CallbackException, IOException, BadLocationException, FindException {
    // Same fallback as countMatches: an executor that only counts fails here at run time, naming
    // its own class, and callers that catch only the declared exceptions will not stop it.
    throw new UnsupportedOperationException("Find/replace in a source is not supported by " + getClass().getName());
  }

  /**
   * Called before the content of a source is replaced.
   */
  default void prepare() {
  }

  /**
   * Called after a replace all ended.
   */
  default void close() {
  }
}
