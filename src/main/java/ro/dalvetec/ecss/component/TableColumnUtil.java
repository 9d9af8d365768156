/*
 * Walks from a node up through its ancestors and returns the value of the first element that
 * carries a non-empty colname attribute.
 */
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Tells the table column of a node, for the element-position tooltip.
 */
public final class TableColumnUtil {

  private TableColumnUtil() {
  }

  /**
   * @param model The viewport.
   * @param node A node.
   * @return The name of the table column the node is in (the colname of its cell), or null when
   *         it is not in a named column.
   */
  public static String getColumnName(TagModel model, AuthorNode node) {
    AuthorNode n = node;
    // The walk includes the node itself; an empty or valueless colname is skipped and the search
    // goes on with the parent, and null comes back once the root has been passed.
    while (n != null) {
      if (n.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        AttrValue colname = ((AuthorElement) n).getAttribute("colname");
        if (colname != null && colname.getValue() != null && !colname.getValue().isEmpty()) {
          return colname.getValue();
        }
      }
      n = n.getParent();
    }
    return null;
  }
}
