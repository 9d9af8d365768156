/*
 * Defines the XML preferences page, with a translated title and the key key.xml.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML".
 */
public class XmlPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlPage() {
    super(translator.getString("XML"), "key.xml.option.pane");
  }
}
