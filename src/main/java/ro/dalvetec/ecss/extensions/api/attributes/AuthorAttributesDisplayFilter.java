/*
 * Lets a document type hide attributes by name, once for elements already in the document and once
 * for elements offered by content completion. Subclasses must decide for existing elements, while
 * proposed elements show every attribute unless the second method is overridden.
 */
package ro.dalvetec.ecss.extensions.api.attributes;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Decides which attributes the Author page and its attribute views leave out.
 */
public abstract class AuthorAttributesDisplayFilter {

  /**
   * @param element The element.
   * @param attributeQName The attribute name.
   * @param source Where the attributes are shown.
   * @return <code>true</code> to leave the attribute out.
   */
  public abstract boolean shouldFilterAttribute(AuthorElement element, String attributeQName, int source);

  /**
   * The same decision for an element proposed by content completion. By default nothing is left
   * out.
   *
   * @param element The proposed element.
   * @param attributeQName The attribute name.
   * @param source Where the attributes are shown.
   * @return <code>true</code> to leave the attribute out.
   */
  public boolean shouldFilterAttribute(CIElement element, String attributeQName, int source) {
    return false;
  }
}
