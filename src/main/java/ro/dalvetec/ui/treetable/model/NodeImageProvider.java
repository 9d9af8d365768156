package ro.dalvetec.ui.treetable.model;

/**
 * Gives the image shown in a cell of a tree table.
 */
public interface NodeImageProvider {

  /**
   * @param node The node of the row.
   * @param column The column.
   * @return The image (of the toolkit of the table), <code>null</code> for none.
   */
  Object getNodeImage(TreeTableNode node, int column);
}
