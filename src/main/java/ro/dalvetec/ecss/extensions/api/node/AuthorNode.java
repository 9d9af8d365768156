package ro.dalvetec.ecss.extensions.api.node;

import java.net.URL;

/**
 * A node of the document model edited in the Author page. Each node spans an interval of the
 * document content, between its start and end offsets.
 */
public interface AuthorNode {

  /** An element node. */
  int NODE_TYPE_ELEMENT = 0;
  /** A document fragment node. */
  int NODE_TYPE_DOCUMENT_FRAGMENT = 1;
  /** The document node. */
  int NODE_TYPE_DOCUMENT = 2;
  /** A CDATA section node. */
  int NODE_TYPE_CDATA = 3;
  /** A comment node. */
  int NODE_TYPE_COMMENT = 4;
  /** A processing instruction node. */
  int NODE_TYPE_PI = 5;
  /** A text node. */
  int NODE_TYPE_TEXT = 6;
  /** A reference (entity or XInclude) node. */
  int NODE_TYPE_REFERENCE = 7;

  /**
   * @return The node type, one of the NODE_TYPE_ constants.
   */
  int getType();

  /**
   * @return The qualified name for elements, or a name describing the node kind.
   */
  String getName();

  /**
   * @return The name shown to the user.
   */
  String getDisplayName();

  /**
   * @return The namespace of the node, or null.
   */
  String getNamespace();

  /**
   * @return The parent node, or null for the document node.
   */
  AuthorNode getParent();

  /**
   * @return The document that holds this node.
   */
  AuthorDocument getOwnerDocument();

  /**
   * @return The offset where the node starts in the document content.
   */
  int getStartOffset();

  /**
   * @return The offset where the node ends in the document content.
   */
  int getEndOffset();

  /**
   * @return The base URL of the node, taking xml:base and entity boundaries into account.
   */
  URL getXMLBaseURL();
}
