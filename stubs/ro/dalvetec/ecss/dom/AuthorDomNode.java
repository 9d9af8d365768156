/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * a node of the engine document model. It keeps its parent, its children and its offsets; the
 * engine that lays out the content and keeps the offsets in step with edits is not present.
 */
package ro.dalvetec.ecss.dom;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A node of the engine document model.
 */
public class AuthorDomNode implements AuthorNode {

  private final int type;
  private final String name;
  private final String namespace;
  private AuthorDomNode parent;
  private final List<AuthorNode> contentNodes = new ArrayList<>();
  private int startOffset;
  private int endOffset;
  private URL baseURL;

  /**
   * @param type The node type, one of the AuthorNode NODE_TYPE_ constants.
   * @param name The node name.
   * @param namespace The node namespace, may be null.
   */
  public AuthorDomNode(int type, String name, String namespace) {
    this.type = type;
    this.name = name;
    this.namespace = namespace;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDisplayName() {
    return name;
  }

  @Override
  public String getNamespace() {
    return namespace;
  }

  @Override
  public AuthorNode getParent() {
    return parent;
  }

  /**
   * @param child A child node added at the end.
   */
  public void addContentNode(AuthorDomNode child) {
    child.parent = this;
    contentNodes.add(child);
  }

  /**
   * @return The child nodes.
   */
  public List<AuthorNode> getContentNodes() {
    return contentNodes;
  }

  @Override
  public AuthorDocument getOwnerDocument() {
    AuthorDomNode n = this;
    while (n.parent != null) {
      n = n.parent;
    }
    return n instanceof AuthorDocument ? (AuthorDocument) n : null;
  }

  @Override
  public int getStartOffset() {
    return startOffset;
  }

  @Override
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * @param start The start offset.
   * @param end The end offset.
   */
  public void setOffsets(int start, int end) {
    this.startOffset = start;
    this.endOffset = end;
  }

  @Override
  public URL getXMLBaseURL() {
    if (baseURL != null) {
      return baseURL;
    }
    return parent != null ? parent.getXMLBaseURL() : null;
  }

  /**
   * @param baseURL The base URL of the node.
   */
  public void setXMLBaseURL(URL baseURL) {
    this.baseURL = baseURL;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * @return The text content of the document that holds the node.
   */
  public Content getContent() {
    final AuthorDocument doc = getOwnerDocument();
    return new Content() {
      @Override
      public int getLength() {
        return doc instanceof AuthorDomDocument ? ((AuthorDomDocument) doc).getTextDocument().getLength() : 0;
      }

      @Override
      public String getString(int offset, int length) throws BadLocationException {
        if (!(doc instanceof AuthorDomDocument)) {
          throw new BadLocationException("No content", offset);
        }
        return ((AuthorDomDocument) doc).getTextDocument().getText(offset, length);
      }
    };
  }
}
