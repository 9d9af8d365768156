package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Outline".
 */
public class ValidationStartException extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationStartException() {
    super(translator.getString("Outline"), "key.outline.option.pane");
  }
}
