/*
 * Makes the tree viewer's node info available in this package by passing a Swing TreePath and an
 * inside-the-node flag straight to the superclass.
 */
package ro.dalvetec.ui.treeview.nodes;

import javax.swing.tree.TreePath;

/**
 * A place in a tree viewer, given by the path of the same node in the Swing tree model.
 */
public class TreeNodeInfo extends ro.dalvetec.ui.selection.info.TreeNodeInfo {

  /**
   * @param path The node path.
   * @param asChild <code>true</code> for inside the node.
   */
  public TreeNodeInfo(TreePath path, boolean asChild) {
    super(path, asChild);
  }
}
