package ro.dalvetec.ecss.component.ui.refresh;

/**
 * A view that shows referenced resources and can read them again.
 */
public interface ReferencesRefresher {

  /**
   * Reads again the resources the view refers to and shows them.
   */
  void performRefreshReferences();
}
