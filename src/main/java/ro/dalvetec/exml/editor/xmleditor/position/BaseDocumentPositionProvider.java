/*
 * Builds a DocumentPositionedInfo for a DOM node. It asks an XPathContext2 for the node's system
 * ID and its start and end line and column, then wraps them with the node in a
 * DocumentPositionedInfoImpl. The editor context is only stored, in a protected field.
 */
package ro.dalvetec.exml.editor.xmleditor.position;

import org.w3c.dom.Node;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorContext;
import ro.dalvetec.xml.xpath.XPathContext2;

/**
 * Gives the position of a node found by an XPath expression, from the locations the XPath
 * engine recorded for the node.
 */
public class BaseDocumentPositionProvider {

  /**
   * The editor context.
   */
  protected final EditorContext editorContext;

  /**
   * @param editorContext The editor context.
   */
  public BaseDocumentPositionProvider(EditorContext editorContext) {
    this.editorContext = editorContext;
  }

  /**
   * @param node The node.
   * @param xpathContext The context of the XPath evaluation.
   * @return The position of the node in its document.
   */
  public DocumentPositionedInfo getPositionedInfo(Node node, XPathContext2 xpathContext) {
    // All six values come from the same XPath context, so it must be the one whose evaluation
    // found the node, since it holds the locations recorded for it.
    return new DocumentPositionedInfoImpl(node, xpathContext.getSystemID(node),
        xpathContext.getStartLine(node), xpathContext.getStartColumn(node),
        xpathContext.getEndLine(node), xpathContext.getEndColumn(node));
  }
}
