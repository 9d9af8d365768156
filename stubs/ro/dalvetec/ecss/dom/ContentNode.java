/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: a node that gives access to the document content.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.Content;

/**
 * A node that gives access to the document content.
 */
public interface ContentNode {

  /** @return The content of the document the node belongs to. */
  Content getContent();
}
