/*
 * Defines the Tags preferences page, with a translated title and the key
 * key.templates.tags.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Tags".
 */
public class TemplatesTagPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesTagPage() {
    super(translator.getString("Tags"), "key.templates.tags.option.pane");
  }
}
