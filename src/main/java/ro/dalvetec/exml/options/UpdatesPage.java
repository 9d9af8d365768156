/*
 * Defines the Updates preferences page, with a translated title and the key
 * key.updates.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Updates".
 */
public class UpdatesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public UpdatesPage() {
    super(translator.getString("Updates"), "key.updates.option.pane");
  }
}
