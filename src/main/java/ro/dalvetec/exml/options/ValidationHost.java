package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Sandbox".
 */
public class ValidationHost extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationHost() {
    super(translator.getString("Sandbox"), "key.sandbox.option.pane");
  }
}
