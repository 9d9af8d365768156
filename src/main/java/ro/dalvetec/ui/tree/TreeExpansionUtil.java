/*
 * Expands a whole tree, or the subtree under a path, by walking the model depth first and
 * expanding each non-leaf node after its children, from the bottom up.
 */
package ro.dalvetec.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands the nodes of a tree that shows results.
 */
public class TreeExpansionUtil {

  /**
   * Private constructor.
   */
  private TreeExpansionUtil() {
    // Static access only.
  }

  /**
   * Expands every node of a tree.
   *
   * @param tree The tree.
   */
  public static void expandAll(JTree tree) {
    Object root = tree.getModel().getRoot();
    if (root != null) {
      expandFrom(tree, new TreePath(root));
    }
  }

  /**
   * Expands a node and every node under it.
   *
   * @param tree The tree.
   * @param path The path of the node.
   */
  public static void expandFrom(JTree tree, TreePath path) {
    TreeModel model = tree.getModel();
    Object node = path.getLastPathComponent();
    // A leaf cannot be expanded, and returning here is also where the recursion stops.
    if (model.isLeaf(node)) {
      return;
    }
    int count = model.getChildCount(node);
    for (int i = 0; i < count; i++) {
      expandFrom(tree, path.pathByAddingChild(model.getChild(node, i)));
    }
    // Each node is expanded after its children; expandPath also makes the node viewable, so in the
    // end every non-leaf node is open.
    tree.expandPath(path);
  }
}
