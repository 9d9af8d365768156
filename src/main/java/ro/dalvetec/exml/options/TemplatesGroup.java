/*
 * Defines the Templates node of the preferences tree, with a translated title and the key
 * key.templates.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Templates".
 */
public class TemplatesGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesGroup() {
    super(translator.getString("Templates"), "key.templates.option.pane.group");
  }
}
