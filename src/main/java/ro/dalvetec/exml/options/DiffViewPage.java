/*
 * Declares the View preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "View".
 */
public class DiffViewPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public DiffViewPage() {
    super(translator.getString("View"), "key.editor.diff.view.option.pane");
  }
}
