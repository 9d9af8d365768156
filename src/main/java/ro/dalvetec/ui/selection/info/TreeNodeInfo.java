/*
 * Reuses the drag and drop tree place, a node path plus the child-or-beside flag, as a separate
 * type for selection positions.
 */
package ro.dalvetec.ui.selection.info;

import javax.swing.tree.TreePath;

/**
 * The place of the selection in a tree.
 */
public class TreeNodeInfo extends ro.dalvetec.ui.dragdrop.tree.TreeNodeInfo {

  /**
   * @param path The node path.
   * @param asChild <code>true</code> for inside the node.
   */
  public TreeNodeInfo(TreePath path, boolean asChild) {
    super(path, asChild);
  }
}
