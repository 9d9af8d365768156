/*
 * Defines the References preferences page, with a translated title and the key
 * key.references.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "References".
 */
public class ReferencePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ReferencePage() {
    super(translator.getString("References"), "key.references.option.pane");
  }
}
