package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * What an edit operation works on: a node of the document, or the selected nodes of a view when
 * it has none.
 */
public interface EditTarget {
  /**
   * @return The node to edit, <code>null</code> to edit the selection.
   */
  AuthorNode getNode();
}
