/*
 * Starts a Find All on a searchable text by sending it the Find All action code. It remembers the
 * last text that was not empty, so that text can be offered again when the searchable has no
 * selection.
 */
package ro.dalvetec.find.ui;

import ro.dalvetec.find.FindAllSearchable;
import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.SearchableText;

/**
 * Runs Find All on a searchable text, without the Find All dialog.
 */
public class FindAllSupport {

  /**
   * The action code of Find All, as {@link SearchableText#executeAction} takes it.
   */
  public static final int FIND_ALL_ACTION = 8;

  /**
   * The text searched last.
   */
  private static String lastSearchText = "";

  /**
   * Not instantiated.
   */
  private FindAllSupport() {
  }

  /**
   * @param searchable The searchable text.
   *
   * @return The text to search first: the selection of the searchable, or the text searched last.
   */
  public static String getInitialSearchText(SearchableText searchable) {
    // Only a FindAllSearchable exposes a selection. For any other searchable, and for a null or
    // empty selection, the last searched text is used, which starts out empty.
    String text = searchable instanceof FindAllSearchable ? ((FindAllSearchable) searchable).getSelectedText() : null;
    return text != null && !text.isEmpty() ? text : lastSearchText;
  }

  /**
   * Lists all the occurrences of the initial search text in the searchable.
   *
   * @param searchable The searchable text.
   */
  public static void findAll(FindAllSearchable searchable) {
    findAll(searchable, getInitialSearchText(searchable), new FindOptions());
  }

  /**
   * Lists all the occurrences of a text in the searchable; an empty text finds nothing.
   *
   * @param searchable The searchable text.
   * @param text The text to find.
   * @param options The find options.
   */
  public static void findAll(SearchableText searchable, String text, FindOptions options) {
    if (text != null && !text.isEmpty()) {
      // The text is remembered before the search runs, so even a search that finds nothing sets
      // the next initial text.
      lastSearchText = text;
      // SystemIdSearchableText acts only on this code and does not read the replacement, the
      // wildcard or the context, which are passed as null here.
      searchable.executeAction(FIND_ALL_ACTION, text, null, null, options, null);
    }
  }
}
