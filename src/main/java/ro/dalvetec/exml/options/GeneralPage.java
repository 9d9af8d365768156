/*
 * Declares the General preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "General".
 */
public class GeneralPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public GeneralPage() {
    super(translator.getString("General"), "key.general.option.pane");
  }
}
