/*
 * Adds to an operation context the place where inserted content goes, relative to the node the
 * context resolves to. The node and the optional relative XPath are kept by the parent class. Only
 * the position is stored here, unchecked and possibly null.
 */
package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * The context of an insert operation: where, relative to the context node, the content goes.
 */
public class InsertOperationContext extends XMLOperationContextImpl {

  /**
   * Where the content goes.
   */
  private final RelativeInsertPosition position;

  /**
   * @param contextNode The context node.
   * @param xpath An XPath expression relative to the node, <code>null</code> for the node itself.
   * @param position Where the content goes.
   */
  public InsertOperationContext(ContextNodeInfo contextNode, String xpath, RelativeInsertPosition position) {
    super(contextNode, xpath);
    this.position = position;
  }

  /**
   * @return Where the content goes.
   */
  public RelativeInsertPosition getPosition() {
    return position;
  }
}
