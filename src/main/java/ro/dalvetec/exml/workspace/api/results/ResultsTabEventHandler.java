package ro.dalvetec.exml.workspace.api.results;

/**
 * Handles the events of a results tab.
 */
public interface ResultsTabEventHandler {

  /**
   * @param event The event.
   *
   * @return <code>true</code> if it was handled, so the default handling does not run.
   */
  boolean handleEvent(ResultsTabEvent event);
}
