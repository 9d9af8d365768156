/*
 * Declares an options tree node titled by the translated View message under the key
 * key.view.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "View".
 */
public class ViewOptionPane extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ViewOptionPane() {
    super(translator.getString("View"), "key.view.option.pane");
  }
}
