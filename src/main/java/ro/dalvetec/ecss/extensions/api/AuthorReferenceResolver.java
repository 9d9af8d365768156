package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Resolves the references of a document type (XInclude, conrefs...) so the Author page shows the
 * referred content in place.
 */
public interface AuthorReferenceResolver {

  /**
   * @param node A node.
   * @return <code>true</code> when the node refers to other content.
   */
  boolean hasReferences(AuthorNode node);

  /**
   * @param node A node that refers to other content.
   * @return The name shown for the reference.
   */
  String getDisplayName(AuthorNode node);

  /**
   * @param node A node that refers to other content.
   * @param authorAccess Access to the editor.
   * @return The system ID of the referred content.
   */
  String getReferenceSystemID(AuthorNode node, AuthorAccess authorAccess);
}
