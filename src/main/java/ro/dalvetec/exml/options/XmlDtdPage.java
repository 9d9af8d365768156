/*
 * Defines the DTD preferences page, with a translated title and the key key.xml.dtd.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "DTD".
 */
public class XmlDtdPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlDtdPage() {
    super(translator.getString("DTD"), "key.xml.dtd.option.pane");
  }
}
