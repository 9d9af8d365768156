package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Keeps unique attributes (IDs) unique when content is copied or split.
 */
public interface UniqueAttributesProcessor {

  /**
   * @param attrQName An attribute name.
   * @param element The element being split.
   * @return <code>true</code> when both halves of the split element may keep the attribute.
   */
  boolean copyAttributeOnSplit(String attrQName, AuthorElement element);
}
