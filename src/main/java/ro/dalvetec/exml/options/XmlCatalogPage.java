/*
 * Defines the XML Catalog preferences page, with a translated title and the key
 * key.xml.catalog.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML Catalog".
 */
public class XmlCatalogPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlCatalogPage() {
    super(translator.getString("XML_Catalog"), "key.xml.catalog.option.pane");
  }
}
