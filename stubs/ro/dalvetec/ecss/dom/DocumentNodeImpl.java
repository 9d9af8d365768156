/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the document node implementation, giving the style resolver.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.css.StyleResolver;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * The document node of the model.
 */
public interface DocumentNodeImpl extends AuthorDocument {

  /** @return Resolves the styles of the nodes. */
  StyleResolver getStyleResolver();
}
