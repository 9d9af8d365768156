package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.event.ActionEvent;

import ro.dalvetec.ecss.component.ui.refresh.ReferencesRefresher;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Refresh action.
 */
public class RefreshReferencesAction extends ApplicationAction {
  /**
   * The refresh component.
   */
  private final ReferencesRefresher refresher;
  
  /**
   * Constructor
   * 
   * @param refresher The refresh component.
   */
  public RefreshReferencesAction(ReferencesRefresher refresher) {
    // The null argument is passed to ApplicationAction unchanged.
    super(
        messages,
        "Refresh_references",
        null,
        Icons.getIcon("/images/RefreshReferences16.png"),
        "DITA_Maps_Manager");
    this.refresher = refresher;
  }

  /**
   * @see ro.dalvetec.ui.application.action.ActionItem2#exe(java.awt.event.ActionEvent)
   */
  @Override
  protected void exe(ActionEvent e) {
    // All the work is delegated to the refresher, and the event is not used.
    refresher.performRefreshReferences();
  }
}
