package ro.dalvetec.find;

/**
 * A text that the Find/Replace dialog searches: it finds and replaces matches, shows them, and
 * reports them.
 */
public interface SearchableText {

  /**
   * A part of the search that can be turned off (the reporting of results, the search
   * information shown).
   */
  interface Switch {
    /**
     * @param enabled <code>false</code> to turn the part off.
     */
    void setEnabled(boolean enabled);

    /**
     * @return <code>true</code> if the part is on.
     */
    boolean isEnabled();
  }

  /**
   * Finds the next match, and replaces it when a replacement is given.
   *
   * @param startPos    The offset to search from.
   * @param searchFor   The text or expression to find.
   * @param replaceWith The replacement, <code>null</code> to only find.
   * @param direction   The direction of the search.
   * @param options     The search options.
   * @param context     The context of the search.
   * @return <code>true</code> if a match was found.
   */
  boolean find(int startPos, String searchFor, String replaceWith, String direction, FindOptions options,
      SearchContext context);

  /**
   * Clears the highlights and messages of the last search.
   */
  void clearFindDisplay();

  /**
   * Called when a Replace All is finished.
   */
  void onReplaceFinished();

  /**
   * @return The reporting of the results of the searches.
   */
  Switch getResultsReporter();

  /**
   * @return The information shown about the searches.
   */
  Switch getSearchInformation();

  /**
   * @param display Shows the results of the next searches, in place of the text's own display.
   */
  void setFindDisplay(ro.dalvetec.find.support.FindResultsDisplay display);

  /**
   * Runs a find action over the whole text: 8 finds all the matches (reported to the display), 128
   * replaces them all (counted through the context).
   *
   * @param action The action: 8 find all, 128 replace all.
   * @param expression The text or expression to find.
   * @param replacement The replacement, <code>null</code> to only find.
   * @param fileWildcard The wildcard of the searched files, <code>null</code> if none.
   * @param options The search options.
   * @param context Receives the counts, may be <code>null</code>.
   */
  void executeAction(int action, String expression, String replacement, String fileWildcard,
      FindOptions options, SearchContext context);
}
