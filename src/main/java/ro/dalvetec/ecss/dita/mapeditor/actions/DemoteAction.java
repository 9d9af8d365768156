/*
 * Moves the selected map nodes one level down in the map tree. performAction and
 * updateEnabledState both call MapNodeOperations.moveNodes with DEMOTE: with false when the action
 * runs, and with true to get the flag that enables the action. The action is grouped under the
 * ORGANIZE category.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ActionCategory;
import ro.dalvetec.ui.application.action.CategorizedAction;

/**
 * "Demote" action.
 */
public class DemoteAction extends MapNodeAction implements CategorizedAction{
	
	/**
	 * Constructor.
	 * @param selection The selection model.
	 */
	public DemoteAction(MapEditorSession selection){
		super(selection, "Demote", 
		    "DITA_Maps_Manager",
				Icons.getIcon("/images/NodeDemote16.png"));
	}
	
  /**
   * Performs the action 
   */
  @Override
  protected void performAction() {
    // The result is ignored here. Passing false separates the real move from the enablement query
    // in updateEnabledState, which passes true.
    MapNodeOperations.moveNodes(selection, MapNodeOperations.DEMOTE, false);
  }

	
  /**
   * @see ro.dalvetec.ecss.dita.mapeditor.actions.MapNodeAction#updateEnabledState()
   */
  @Override
  protected void updateEnabledState() {
    boolean enabled = MapNodeOperations.moveNodes(selection, MapNodeOperations.DEMOTE, true);
    setEnabled(enabled);
  }

  /**
   * @see ro.dalvetec.ui.application.action.CategorizedAction#getActionCategory()
   */
  @Override
  public ActionCategory getActionCategory() {
    return ActionCategory.ORGANIZE;
  }
}
