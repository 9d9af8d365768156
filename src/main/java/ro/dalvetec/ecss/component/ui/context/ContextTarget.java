package ro.dalvetec.ecss.component.ui.context;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * What a context menu was invoked on: a node and the offset in it.
 */
public interface ContextTarget {
  /**
   * @return The node.
   */
  AuthorNode getNode();

  /**
   * @return The offset the menu was invoked at.
   */
  int getOffset();
}
