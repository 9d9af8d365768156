/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * an element of the engine model with its place in list structures.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * An element with its place in list structures.
 */
public interface StructuredElement extends AuthorElement {

  /** @return <code>true</code> when the element is a list item or is in one. */
  boolean isListContext();

  /** @return <code>true</code> when the element is the only element of its parent. */
  boolean isSingleItem();

  /** @return <code>true</code> when the element is the content of a list item. */
  boolean isNestedItem();

  @Override
  AuthorElement getParentElement();
}
