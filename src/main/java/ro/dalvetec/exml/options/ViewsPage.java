/*
 * Defines the Views preferences page, with a translated title and the key key.views.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Views".
 */
public class ViewsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ViewsPage() {
    super(translator.getString("Views"), "key.views.option.pane");
  }
}
