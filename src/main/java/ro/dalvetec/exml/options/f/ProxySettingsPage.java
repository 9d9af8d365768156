/*
 * Declares an options tree node titled by the translated Grammar_check message under the key
 * key.grammar.check.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Grammar check".
 */
public class ProxySettingsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxySettingsPage() {
    super(translator.getString("Grammar_check"), "key.grammar.check.option.pane");
  }
}
