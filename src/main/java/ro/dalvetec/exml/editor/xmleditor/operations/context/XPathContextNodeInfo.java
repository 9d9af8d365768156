/*
 * Locates a context node through an XPath expression, which is kept as an unparsed string and
 * returned unchanged.
 */
package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * The node selected by an XPath expression.
 */
public class XPathContextNodeInfo implements ContextNodeInfo {

  /**
   * The XPath expression.
   */
  private final String xpath;

  /**
   * @param xpath The XPath expression.
   */
  public XPathContextNodeInfo(String xpath) {
    this.xpath = xpath;
  }

  /**
   * @return The XPath expression.
   */
  public String getXPath() {
    return xpath;
  }
}
