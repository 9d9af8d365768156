package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Scenarios".
 */
public class ValidationTask extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationTask() {
    super(translator.getString("Scenarios"), "key.scenarios.option.pane.group");
  }
}
