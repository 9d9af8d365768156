package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Scenarios".
 */
public class ValidationTaskPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationTaskPage() {
    super(translator.getString("Scenarios"), "key.scenarios.option.pane");
  }
}
