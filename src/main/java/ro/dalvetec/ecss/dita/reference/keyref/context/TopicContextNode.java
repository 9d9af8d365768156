package ro.dalvetec.ecss.dita.reference.keyref.context;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A topic reference of a DITA map, as the context of a key reference.
 */
public interface TopicContextNode extends ContextNode {

  /**
   * @return The topic reference node in the map.
   */
  AuthorNode getNode();
}
