package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Node filter for selecting a specific node in the map.
 *
 */
public interface NodeAcceptor {
  /**
   * Test method for a node.
   * @param node Node to filter.
   * @return true if the node is accepted.
   */
  public default boolean accepts(AuthorNode node) { return false;}
}
