package ro.dalvetec.ui.treetable;

import javax.swing.tree.TreeModel;

/**
 * The model of a tree table: a tree whose nodes have values in columns. Column 0 holds the tree.
 */
public interface TreeTableModel extends TreeModel {

  /**
   * @return The number of columns.
   */
  int getColumnCount();

  /**
   * @param column The column index.
   * @return The column name.
   */
  String getColumnName(int column);

  /**
   * @param column The column index.
   * @return The class of the values of the column.
   */
  Class<?> getColumnClass(int column);

  /**
   * @param node A node.
   * @param column The column index.
   * @return The value of the node in the column (the node itself for column 0).
   */
  Object getValueAt(Object node, int column);
}
