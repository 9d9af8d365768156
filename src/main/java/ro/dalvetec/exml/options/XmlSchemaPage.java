/*
 * Defines the XML Schema preferences page, with a translated title and the key
 * key.xml.schema.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML Schema".
 */
public class XmlSchemaPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlSchemaPage() {
    super(translator.getString("XML_Schema"), "key.xml.schema.option.pane");
  }
}
