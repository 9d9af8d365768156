/*
 * Adds nothing of its own: it passes a node path and an inside-the-node flag straight to the
 * TreeNodeInfo of the selection package.
 */
package ro.dalvetec.ui.treeinfo.node;

import javax.swing.tree.TreePath;

/**
 * A place in a Swing tree, as the tree computes it for a node.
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
