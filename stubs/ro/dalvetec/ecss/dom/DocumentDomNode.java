/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the document node of the engine model, with its styles.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.css.StylesManager;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * The document node of the model.
 */
public interface DocumentDomNode extends AuthorDocument {

  /** @return The styles of the document nodes. */
  StylesManager getStylesManager();
}
