/*
 * Stand-in for the Author (CSS) editing engine's search (kind 2): the searchable of an Author page
 * whose results are reported under another system ID. The stand-in Author page lays out no text, so
 * nothing is found.
 */
package ro.dalvetec.ecss.component.search;

import javax.swing.JComponent;

import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.SearchContext;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.find.support.FindResultsDisplay;

/**
 * Searches an Author page and reports under a given system ID.
 */
public class ReportedResultsSearchable implements SearchableText {

  /** The page component. */
  private final JComponent component;
  /** The system ID of the results. */
  private final String systemId;
  /** <code>true</code> when the search reports errors. */
  private final boolean isError;
  /** The reporting of the results. */
  private final Toggle resultsReporter = new Toggle();
  /** The search information. */
  private final Toggle searchInformation = new Toggle();

  /** An on/off part of the search. */
  private static class Toggle implements Switch {
    private boolean enabled = true;
    @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }
    @Override public boolean isEnabled() { return enabled; }
  }

  /**
   * @param component The page component.
   * @param systemId The system ID of the results.
   * @param isError <code>true</code> when the search reports errors.
   */
  public ReportedResultsSearchable(JComponent component, String systemId, boolean isError) {
    this.component = component;
    this.systemId = systemId;
    this.isError = isError;
  }

  /** @return The name of the searched document. */
  public String getDocumentName() {
    return systemId;
  }

  /** @return The system ID of the results. */
  public String getSystemId() {
    return systemId;
  }

  @Override
  public boolean find(int startPos, String searchFor, String replaceWith, String direction, FindOptions options,
      SearchContext context) {
    return false;
  }

  @Override public void clearFindDisplay() { }
  @Override public void onReplaceFinished() { }
  @Override public Switch getResultsReporter() { return resultsReporter; }
  @Override public Switch getSearchInformation() { return searchInformation; }
  @Override public void setFindDisplay(FindResultsDisplay display) { }
  @Override public void executeAction(int action, String expression, String replacement, String fileWildcard,
      FindOptions options, SearchContext context) { }
}
