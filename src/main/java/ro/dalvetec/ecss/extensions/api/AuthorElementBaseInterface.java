package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.NamespaceContext;

/**
 * The element members shared by the Author model and the content completion model.
 */
public interface AuthorElementBaseInterface {

  /**
   * @return The local name.
   */
  String getLocalName();

  /**
   * @return The end offset of the element in the document.
   */
  int getEndOffset();

  /**
   * @return The prefix to namespace mappings in scope for the element.
   */
  NamespaceContext getNamespaceContext();

  /**
   * @return The parent element, or null.
   */
  AuthorElementBaseInterface getParentElement();
}
