/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the DOM view the engine gives of its document model, so the XML comparison can run on an
 * Author document. Each wrapper answers the node of the model it stands for; the engine's
 * wrapping of a whole document is not present.
 */
package ro.dalvetec.ecss.dom.wrappers;

import org.w3c.dom.Node;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A DOM node standing for a node of the Author document model.
 */
public interface AuthorNodeDomWrapper extends Node {

  /**
   * @return The wrapped Author node, <code>null</code> when it is gone.
   */
  AuthorNode getWrappedAuthorNode();
}
