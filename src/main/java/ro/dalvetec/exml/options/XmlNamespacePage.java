/*
 * Defines the Namespaces preferences page, with a translated title and the key
 * key.xml.namespaces.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Namespaces".
 */
public class XmlNamespacePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlNamespacePage() {
    super(translator.getString("Namespaces"), "key.xml.namespaces.option.pane");
  }
}
