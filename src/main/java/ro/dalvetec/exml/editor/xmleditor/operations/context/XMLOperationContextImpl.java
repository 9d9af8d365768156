/*
 * Immutable pair of the node an operation targets and an optional XPath relative to it, where null
 * means the node itself. The node can be given by XPath or by line and column. Subclasses add
 * operation-specific data, such as the insert position. Neither argument is validated.
 */
package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * The context of an XML operation: the node it works on and, optionally, an XPath expression
 * relative to that node.
 */
public class XMLOperationContextImpl {

  /**
   * The context node.
   */
  private final ContextNodeInfo contextNode;

  /**
   * An XPath expression relative to the context node, <code>null</code> for the node itself.
   */
  private final String xpath;

  /**
   * @param contextNode The context node.
   * @param xpath An XPath expression relative to the node, <code>null</code> for the node itself.
   */
  public XMLOperationContextImpl(ContextNodeInfo contextNode, String xpath) {
    this.contextNode = contextNode;
    this.xpath = xpath;
  }

  /**
   * @return The context node.
   */
  public ContextNodeInfo getContextNode() {
    return contextNode;
  }

  /**
   * @return The XPath expression relative to the node, <code>null</code> for the node itself.
   */
  public String getXPath() {
    return xpath;
  }
}
