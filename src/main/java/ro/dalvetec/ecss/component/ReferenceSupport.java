package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.extensions.api.AuthorReferenceResolver;

/**
 * Expands the references of a document (XInclude, conrefs...) in the Author page, through the
 * resolver of its document type.
 */
public interface ReferenceSupport {

  /**
   * Drops the resolver and the expanded references.
   */
  void reset();

  /**
   * @param resolver The resolver of the document type.
   */
  void setReferenceResolver(AuthorReferenceResolver resolver);
}
