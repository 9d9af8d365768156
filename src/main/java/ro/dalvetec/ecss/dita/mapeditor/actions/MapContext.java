/*
 * Implementers supply only getSelection, because the inherited getSelectedNode of
 * SelectedNodeProvider returns it, so both always give the same node.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The map a new resource is created from, with its selected node.
 */
public interface MapContext extends SelectedNodeProvider {

  /**
   * @return The selected node, <code>null</code> if none.
   */
  AuthorNode getSelection();

  /**
   * @return The selected node, as {@link #getSelection()}.
   */
  @Override
  default AuthorNode getSelectedNode() {
    return getSelection();
  }
}
