/*
 * Defines the Validation preferences page, with a translated title and the key
 * key.validation.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Validation".
 */
public class ValidationPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationPage() {
    super(translator.getString("Validation"), "key.validation.option.pane");
  }
}
