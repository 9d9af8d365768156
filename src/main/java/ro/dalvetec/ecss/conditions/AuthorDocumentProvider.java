package ro.dalvetec.ecss.conditions;

import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * Gives the Author document whose profiling is computed.
 */
public interface AuthorDocumentProvider {

  /**
   * @return The document, or null when none is loaded.
   */
  AuthorDocument getAuthorDocument();
}
