/*
 * Declares the Colors preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Colors".
 */
public class ColorsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ColorsPage() {
    super(translator.getString("Colors"), "key.colors.option.pane");
  }
}
