/*
 * Moves maps-manager nodes down as an organize-category action; running it and enabling it both
 * delegate to MapNodeOperations.moveNodes with the DOWN direction.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ActionCategory;
import ro.dalvetec.ui.application.action.CategorizedAction;

/**
* Move node down. 
*/
public class MoveDownAction extends MapManagerAction implements CategorizedAction {
  /**
   * Constructor.
   * 
   * @param mapManager The map manager.
   */
  public MoveDownAction(MapManagerPanel mapManager) {
    // Passes the label key, the DITA_Maps_Manager string and the icon up to MapManagerAction,
    // which supplies the mapManager field used below.
    super(mapManager, "Move_down", "DITA_Maps_Manager", 
        Icons.getIcon("/images/NodeDown16.png"));
  }
  
  @Override
  protected void performAction() {
    // 2 is the down direction
    MapNodeOperations.moveNodes(mapManager, MapNodeOperations.DOWN, false);
  }
  
  @Override
  protected void updateEnabledState() {
      // Makes the same call as performAction but with the last argument true; the returned boolean
      // becomes the enabled state.
      setEnabled(MapNodeOperations.moveNodes(mapManager, MapNodeOperations.DOWN, true));
  }

  /**
   * @see ro.dalvetec.ui.application.action.CategorizedAction#getActionCategory()
   */
  @Override
  public ActionCategory getActionCategory() {
    return ActionCategory.ORGANIZE;
  }
}
