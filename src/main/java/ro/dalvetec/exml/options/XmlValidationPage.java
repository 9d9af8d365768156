/*
 * Defines the XML validation preferences page, with a translated title and the key
 * key.xml.validation.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML validation".
 */
public class XmlValidationPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlValidationPage() {
    super(translator.getString("XML_validation"), "key.xml.validation.option.pane");
  }
}
