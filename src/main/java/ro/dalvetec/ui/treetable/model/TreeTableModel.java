/*
 * A tree table model consists of a root node and column titles. The default getNodeCount counts
 * the subtree of the root with the recursive count helper and subtracts one, so the root itself is
 * left out.
 */
package ro.dalvetec.ui.treetable.model;

/**
 * The model of a tree table: a root node and the column titles.
 */
public interface TreeTableModel {

  /**
   * @return The root node.
   */
  TreeTableNode getRoot();

  /**
   * @return The number of columns.
   */
  int getColumnCount();

  /**
   * @param column The column.
   * @return The title of the column.
   */
  String getColumnName(int column);

  /**
   * @return The number of nodes under the root.
   */
  default int getNodeCount() {
    // A root with two leaf children gives 3 - 1 = 2.
    return count(getRoot()) - 1;
  }

  /**
   * @param node A node.
   * @return The number of nodes of the subtree of the node, the node included.
   */
  static int count(TreeTableNode node) {
    // A null node counts as zero.
    if (node == null) {
      return 0;
    }
    int n = 1;
    for (int i = 0; i < node.getChildCount(); i++) {
      // The recursion goes one level deeper for each tree level.
      n += count(node.getChildAt(i));
    }
    return n;
  }
}
