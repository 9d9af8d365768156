/*
 * Defines the XML editor node of the preferences tree, with a translated title and the key
 * key.xml.editor.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "XML editor".
 */
public class XmlGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlGroup() {
    super(translator.getString("XML_editor"), "key.xml.editor.option.pane.group");
  }
}
