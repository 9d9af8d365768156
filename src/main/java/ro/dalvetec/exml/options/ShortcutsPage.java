/*
 * Defines the Menu Shortcut Keys preferences page, with a translated title and the key
 * key.menu.shortcut.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Menu Shortcut Keys".
 */
public class ShortcutsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ShortcutsPage() {
    super(translator.getString("Menu_Shortcut_Keys"), "key.menu.shortcut.option.pane");
  }
}
