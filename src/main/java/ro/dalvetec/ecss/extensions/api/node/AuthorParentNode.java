package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

/**
 * A node that has child nodes: an element or the document.
 */
public interface AuthorParentNode extends AuthorNode {

  /**
   * @return The child nodes, in document order.
   */
  List<AuthorNode> getContentNodes();
}
