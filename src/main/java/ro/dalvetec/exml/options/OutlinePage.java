/*
 * Declares the Outline preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Outline".
 */
public class OutlinePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public OutlinePage() {
    super(translator.getString("Outline"), "key.outline.option.pane");
  }
}
