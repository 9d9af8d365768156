/*
 * Copies the selected map tree nodes to the system clipboard, or cuts them when the cut flag is
 * set. updateEnabledState starts out enabled and disables the action on the first selected element
 * node that blocks the operation. runAction converts the selection paths to object paths, builds a
 * clipboard object through TreeNodeEditUtil with the cut flag, and wraps both in a
 * MapNodesTransferable. The one boolean fixed at construction picks the label and icons, and
 * decides whether protected or top-level nodes disable the action.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.MapNodesTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.ui.edit.TreeNodeEditUtil;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.TreePathUtil;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.ui.Icons;

/**
 * Cut or copy action.
 */
public class CutCopyAction extends AbstractMapAction {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CutCopyAction.class.getName());
  /**
   * If <code>true</code> Cut action is performed.
   */
  private final boolean cut;

  /**
   * Constructor.
   * 
   * @param mapEditor the map editor.
   * @param cut <code>true</code> for cut an <code>false</code> for copy.
   */
  public CutCopyAction(DitaMapTree mapEditor, boolean cut) {
    super(
        mapEditor,
        cut ? "Edit_Cut" : "Edit_Copy",
        "Edit",
        null);

    setIcon(Icons.getIcon(cut ? "/images/Cut16.png":"/images/Copy16.png"));
    setLargeIcon(Icons.getIcon(cut ? "/images/Cut24.png":"/images/Copy24.png"));

    this.cut = cut;
  }

  /**
   * @see AbstractMapAction#updateEnabledState()
   */
  @Override
  protected void updateEnabledState() {
    AuthorNode[] selectedNodes = tree.getSelectedNodes(true);
    
    // Enabled by default, so an empty or null selection, or one with no element nodes, leaves the
    // action enabled.
    setEnabled(true);
    if(selectedNodes != null && selectedNodes.length > 0) {
      for(int i=0; i<selectedNodes.length; i++) {
        // Nodes that are not ElementNode instances are skipped and never change the enabled state.
        if(selectedNodes[i] instanceof ElementNode) {
          if (cut && TreeNodeEditUtil.isNodeProtected(tree.getEditorComponent(), selectedNodes[i])) {
            setEnabled(false);
            break;
          } 
          
          // An element whose resolver path has length two or more passes for copy, and exactly two
          // is refused only for cut. A null or shorter path disables either operation.
          Object[] nodePath = tree.getNodePathResolver().getPathToNode(selectedNodes[i]);
          if(nodePath != null && nodePath.length >= 2) {
            if (nodePath.length == 2 && cut) {
              // Does not accept topic cut.
              setEnabled(false);
              break;
            } else {
              continue;
            }
          }
        
          setEnabled(false);
          break;
        }
      }
    }
  }

  /**
   * @see AbstractMapAction#runAction()
   */
  @Override
  protected void runAction() {
    List objPaths;
    try {
      objPaths = TreePathUtil.toObjectPaths(tree.getSelectionPaths());
      AuthorClipboardObject ecssClipboard = 
          TreeNodeEditUtil.createClipboardObject(tree, tree.getTreeModel().getEditorAccess().getController(), cut);
      // A null clipboard object leaves the system clipboard unchanged.
      if (ecssClipboard != null) {
        ClipboardHelper.setClipboardContents(new MapNodesTransferable(ecssClipboard, objPaths), null);
      }
    } catch (BadLocationException e) {
      if (logger.isWarnEnabled()) {
        logger.warn(e, e);
      }
    } catch (InvalidEditException e) {
      if (logger.isErrorEnabled()) {
        logger.error(e, e);
      }
    }
  }
}
