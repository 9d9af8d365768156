/*
 * Defines the Scenarios preferences page, with a translated title and the key
 * key.scenarios.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Scenarios".
 */
public class ScenariosPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ScenariosPage() {
    super(translator.getString("Scenarios"), "key.scenarios.option.pane");
  }
}
