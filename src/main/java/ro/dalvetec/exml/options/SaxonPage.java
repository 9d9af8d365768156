/*
 * Defines the Saxon preferences page, with a translated title and the key key.saxon.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Saxon".
 */
public class SaxonPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SaxonPage() {
    super(translator.getString("Saxon"), "key.saxon.option.pane");
  }
}
