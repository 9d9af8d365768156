/*
 * Defines the Entities preferences page, with a translated title and the key
 * key.xml.entities.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Entities".
 */
public class XmlEntitiesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlEntitiesPage() {
    super(translator.getString("Entities"), "key.xml.entities.option.pane");
  }
}
