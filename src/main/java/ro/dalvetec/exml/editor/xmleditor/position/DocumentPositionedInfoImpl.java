/*
 * Holds the location of a DOM node as a DocumentPositionedInfo and keeps the node itself, so
 * whoever receives the position can get back to it through getNode().
 */
package ro.dalvetec.exml.editor.xmleditor.position;

import org.w3c.dom.Node;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The position of a node found by an XPath expression, as a result that leads to the node.
 */
public class DocumentPositionedInfoImpl extends DocumentPositionedInfo {

  /**
   * The node.
   */
  private final Node node;

  /**
   * @param node The node.
   * @param systemID The document of the node.
   * @param startLine The start line, 1-based, -1 if unknown.
   * @param startColumn The start column, 1-based, -1 if unknown.
   * @param endLine The end line, -1 if unknown.
   * @param endColumn The end column, -1 if unknown.
   */
  public DocumentPositionedInfoImpl(Node node, String systemID, int startLine, int startColumn,
      int endLine, int endColumn) {
    // The node name is passed as the message, and a null node gives an empty one. The leading 0
    // and the trailing null and false are fixed values handed to the parent constructor.
    super(0, node != null ? node.getNodeName() : "", systemID, startLine, startColumn, endLine, endColumn,
        null, false);
    this.node = node;
  }

  /**
   * @return The node.
   */
  public Node getNode() {
    return node;
  }
}
