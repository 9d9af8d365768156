/*
 * Declares the Extensions preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Extensions".
 */
public class ExtensionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ExtensionsPage() {
    super(translator.getString("Extensions"), "key.extensions.option.pane");
  }
}
