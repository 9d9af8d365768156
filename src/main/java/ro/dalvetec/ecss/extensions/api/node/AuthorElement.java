package ro.dalvetec.ecss.extensions.api.node;

import ro.dalvetec.ecss.extensions.api.AuthorElementBaseInterface;

/**
 * An element of the Author model.
 */
public interface AuthorElement extends AuthorParentNode, AuthorElementBaseInterface {

  /**
   * @param name The attribute qualified name.
   * @return The attribute value, or null when the element has no such attribute.
   */
  AttrValue getAttribute(String name);

  /**
   * @param index The attribute index.
   * @return The qualified name of the attribute at the index.
   */
  String getAttributeAtIndex(int index);

  /**
   * @return The number of attributes.
   */
  int getAttributesCount();

  /**
   * Removes an attribute.
   *
   * @param name The attribute qualified name.
   */
  void removeAttribute(String name);

  /**
   * Sets an attribute.
   *
   * @param name The attribute qualified name.
   * @param value The value.
   */
  void setAttribute(String name, AttrValue value);

  /**
   * @return The parent element, or null for the root.
   */
  @Override
  AuthorElementBaseInterface getParentElement();
}
