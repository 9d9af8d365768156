/*
 * A Swing text field 30 columns wide whose getXPath returns the typed text without its leading and
 * trailing whitespace.
 */
package ro.dalvetec.xml.xpath;

import javax.swing.JTextField;

/**
 * The field an XPath expression is typed in.
 */
public class XPathEditor extends JTextField {

  /**
   * Constructor.
   */
  public XPathEditor() {
    super(30);
  }

  /**
   * @return The expression, trimmed.
   */
  public String getXPath() {
    return getText().trim();
  }
}
