/*
 * Declares an options tree node titled by the translated Add-ons message under the key
 * key.addons.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Add-ons".
 */
public class AddonsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AddonsPage() {
    super(translator.getString("Add-ons"), "key.addons.option.pane");
  }
}
