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
}
