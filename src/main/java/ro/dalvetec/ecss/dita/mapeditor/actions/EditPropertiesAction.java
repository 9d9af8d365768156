package ro.dalvetec.ecss.dita.mapeditor.actions;

import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.component.ui.edit.TreeNodeEditUtil;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.XMLEditorPanel;
import ro.dalvetec.ui.Icons;

/**
 * Edit the properties of the selected element in the DITA map tree.
 */
public class EditPropertiesAction extends AbstractMapAction {

  /**
   * The XML editor panel.
   */
  private final XMLEditorPanel xmlEditor;

  /**
   * Constructor
   * 
   * @param mapEditor Map editor.
   * @param xmlEditor XML editor panel.
   */
  public EditPropertiesAction(DitaMapTree mapEditor, XMLEditorPanel xmlEditor) {
    super(mapEditor,
        "Edit_properties",
        "DITA_Maps_Manager",
        Icons.getIcon("/images/EditProperties16.png"),
            true);
    this.xmlEditor = xmlEditor;
  }

  /**
   * @see AbstractMapAction#runAction()
   */
  @Override
  protected void runAction() {
    // The properties are edited first, so the change notice below reports the node after its new
    // values are set.
    MapNodeOperations.editProperties(tree, xmlEditor);
    
    // Signal the fact that properties of the node have changed.
    TreePath selectedPath = tree.getSelectionPath();
    if(selectedPath != null) {
      // Notifies the tree model about the selected path so the node is shown again. Nothing is
      // sent when no path is selected.
      tree.getModel().valueForPathChanged(selectedPath, null);
    }
  }

  /**
   * @see AbstractMapAction#updateEnabledState()
   */
  @Override
  protected void updateEnabledState() {
    AuthorNode[] selectedNodes = tree.getSelectedNodes(false);
    // An empty selection array still enables the action. Only a protected node among the selected
    // ones disables it.
    setEnabled(selectedNodes != null);
    if (selectedNodes != null) {
      // Disable if one of the nodes may not be edited.
      for (AuthorNode selectedNode : selectedNodes) {
        if(TreeNodeEditUtil.isNodeProtected(tree.getEditorComponent(), selectedNode)) {
          setEnabled(false);
          break;
        }
      }
    }    
  }
}
