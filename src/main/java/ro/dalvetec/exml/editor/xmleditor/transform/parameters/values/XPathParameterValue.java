/*
 * Extends ValueHolder for XSLT or XQuery parameters with two switches and an optional warning. One
 * switch says whether plain string values get quoted for the transformer, the other whether the
 * value is an XPath expression. Only the XPath switch can change after construction; the quoting
 * rule and the warning stay fixed.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters.values;

/**
 * The value of an XSLT or XQuery parameter, which can be a plain string or an XPath expression
 * evaluated when the transformation runs.
 */
public class XPathParameterValue extends ValueHolder {

  /**
   * <code>true</code> if plain string values are quoted when passed to the transformer.
   */
  private final boolean quoteValue;
  /**
   * <code>true</code> if the value is an XPath expression.
   */
  private boolean xpathValue;
  /**
   * The warning shown when the value is edited, <code>null</code> if none.
   */
  private final String editWarning;

  /**
   * @param quoteValue <code>true</code> if plain string values are quoted for the transformer.
   * @param xpathValue <code>true</code> if the value is an XPath expression.
   * @param editMask The edit mask flags.
   * @param editWarning The warning shown when the value is edited, <code>null</code> if none.
   */
  public XPathParameterValue(boolean quoteValue, boolean xpathValue, int editMask, String editWarning) {
    super(editMask);
    this.quoteValue = quoteValue;
    this.xpathValue = xpathValue;
    this.editWarning = editWarning;
  }

  /**
   * @return <code>true</code> if the value is an XPath expression.
   */
  public boolean isXPathValue() {
    return xpathValue;
  }

  /**
   * @param xpathValue <code>true</code> if the value is an XPath expression.
   */
  public void setXPathValue(boolean xpathValue) {
    // Only the flag changes here. The stored value is left as it is, so the same text is then
    // taken as an expression or as a string.
    this.xpathValue = xpathValue;
  }

  /**
   * @return <code>true</code> if plain string values are quoted for the transformer.
   */
  public boolean isQuoteValue() {
    return quoteValue;
  }

  /**
   * @return The warning shown when the value is edited, <code>null</code> if none.
   */
  public String getEditWarning() {
    return editWarning;
  }
}
