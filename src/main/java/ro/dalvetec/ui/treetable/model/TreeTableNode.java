package ro.dalvetec.ui.treetable.model;

/**
 * A node of a tree table.
 */
public interface TreeTableNode {

  /**
   * @return The parent, <code>null</code> for the root.
   */
  TreeTableNode getParent();

  /**
   * @return The number of children.
   */
  int getChildCount();

  /**
   * @param index The index.
   * @return The child at the index.
   */
  TreeTableNode getChildAt(int index);
}
