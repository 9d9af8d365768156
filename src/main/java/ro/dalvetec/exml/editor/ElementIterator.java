package ro.dalvetec.exml.editor;

/**
 * Iterates the elements of a document page, in document order.
 */
public interface ElementIterator {

  /**
   * @return <code>true</code> if there is a next element.
   */
  boolean hasNext();

  /**
   * @return The next element.
   */
  Object next();
}
