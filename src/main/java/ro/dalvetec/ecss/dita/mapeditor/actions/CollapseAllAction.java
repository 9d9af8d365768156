/*
 * Collapses the map tree below the single selected node. The model's collapseDescendants runs on
 * the selected node, and for any row other than the first the selected path itself is also
 * collapsed. The enabled state uses the same one-selection test that runAction checks.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ui.Icons;

/**
 * Collapse the selected node.
 */
public class CollapseAllAction extends AbstractMapAction {

  /**
   * Constructor
   * 
   * @param mapEditor Map editor.
   */
  public CollapseAllAction(DitaMapTree mapEditor) {
    super(
        mapEditor,
        "Collapse_all",
        "DITA_Maps_Manager",
        Icons.getIcon("/images/CollapseAll16.png"));
  }
  
  /**
   * @see AbstractMapAction#runAction()
   */
  @Override
  protected void runAction() {
    if(tree.getSelectionCount() == 1) {
      TreePath selectedPath = tree.getSelectionPath();
      int[] selectedRows = tree.getSelectionRows();
      
      // Row 0 is the first visible row. For it only the descendants are collapsed, and the
      // selected path itself is not collapsed.
      if(selectedRows[0] == 0) {
        // Collapse all.
        Object rootObject = selectedPath.getLastPathComponent();
        ((DitaMapTreeModel)tree.getModel()).collapseDescendants(rootObject);
      } else {
        ((DitaMapTreeModel)tree.getModel()).collapseDescendants(selectedPath.getLastPathComponent());
        // Just collapse the selected path.
        tree.collapsePath(selectedPath);
      }
    }
  }
  
  /**
   * @see AbstractMapAction#updateEnabledState()
   */
  @Override
  protected void updateEnabledState() {
    setEnabled(tree.getSelectionCount() == 1);
  }

 
}
