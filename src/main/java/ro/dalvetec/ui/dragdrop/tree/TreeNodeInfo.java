/*
 * Pairs a tree node path with a flag that says whether an item goes into that node as a child or
 * beside it; both fields are public and can be changed.
 */
package ro.dalvetec.ui.dragdrop.tree;

import javax.swing.tree.TreePath;

/**
 * A place in a tree: a node path and whether something goes inside it (as a child) or beside it.
 */
public class TreeNodeInfo {

  /**
   * The node path.
   */
  public TreePath path;

  /**
   * <code>true</code> for inside the node, <code>false</code> for beside it.
   */
  public boolean asChild;

  /**
   * @param path The node path.
   * @param asChild <code>true</code> for inside the node.
   */
  public TreeNodeInfo(TreePath path, boolean asChild) {
    this.path = path;
    this.asChild = asChild;
  }
}
