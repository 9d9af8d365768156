package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Provides the node selected in a map.
 */
public interface SelectedNodeProvider {

  /**
   * @return The selected node, <code>null</code> if none.
   */
  AuthorNode getSelectedNode();
}
