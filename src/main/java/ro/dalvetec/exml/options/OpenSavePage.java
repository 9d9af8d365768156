/*
 * Declares the Open Save preferences page as a tree node with a translated title and a fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Open Save".
 */
public class OpenSavePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public OpenSavePage() {
    super(translator.getString("Open_Save"), "key.open.save.option.pane");
  }
}
