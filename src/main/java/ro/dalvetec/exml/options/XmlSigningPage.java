/*
 * Defines the XML signing preferences page, with a translated title and the key
 * key.xml.signing.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML signing".
 */
public class XmlSigningPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlSigningPage() {
    super(translator.getString("XML_signing"), "key.xml.signing.option.pane");
  }
}
