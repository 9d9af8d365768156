/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: a node of the engine document model, holding its content.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A node of the document model.
 */
public interface AuthorNodeImpl extends AuthorNode {

  /** @return The content of the document the node belongs to. */
  Content getContent();
}
