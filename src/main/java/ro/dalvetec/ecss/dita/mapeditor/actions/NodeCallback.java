package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Visitor for a specific node in the map.
 */
public interface NodeCallback {
  /**
   * Visit method. 
   * @param node The visited node. 
   */
  public abstract void visit(AuthorNode node);
}
