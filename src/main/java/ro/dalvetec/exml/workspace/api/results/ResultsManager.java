package ro.dalvetec.exml.workspace.api.results;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The results view of the workspace: tabs of results, each with a title, and the handlers of the
 * events of a tab.
 */
public interface ResultsManager {

  /**
   * The kind of the results of a tab.
   */
  enum ResultType {
    /** Problems. */
    PROBLEM,
    /** Any other results. */
    GENERIC
  }

  /**
   * Replaces the results of a tab.
   *
   * @param title The title of the tab.
   * @param results The results, <code>null</code> or empty to clear the tab.
   * @param type The kind of the results.
   */
  void setResults(String title, List<? extends DocumentPositionedInfo> results, ResultType type);

  /**
   * @param title The title of a tab.
   * @param handler Handles the events of the tab.
   */
  void addEventHandler(String title, ResultsTabEventHandler handler);

  /**
   * @param title The title of a tab.
   * @param handler A handler added before.
   */
  void removeEventHandler(String title, ResultsTabEventHandler handler);
}
