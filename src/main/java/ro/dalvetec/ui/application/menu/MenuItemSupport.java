/*
 * Makes the themed items menus create for actions: createMenuItem only configures an item, and
 * insertMenuItem also places it.
 */
package ro.dalvetec.ui.application.menu;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds the menu items that menus create for their actions.
 */
public final class MenuItemSupport {

  private MenuItemSupport() {
  }

  /**
   * Creates a themed item for an action of a menu. The item is not added.
   *
   * @param menu The menu the item is for.
   * @param action The action.
   *
   * @return The item.
   */
  public static JMenuItem createMenuItem(JMenu menu, Action action) {
    ThemedMenuItem item = new ThemedMenuItem(action);
    // Puts the text after the icon, centred vertically on it.
    item.setHorizontalTextPosition(JMenuItem.TRAILING);
    item.setVerticalTextPosition(JMenuItem.CENTER);
    // Copying the menu's orientation makes the item lay out right to left inside right-to-left
    // menus.
    item.setComponentOrientation(menu.getComponentOrientation());
    return item;
  }

  /**
   * Creates a themed item for an action and inserts it in a menu.
   *
   * @param menu The menu.
   * @param action The action.
   * @param pos The index of the item in the menu.
   *
   * @return The item.
   */
  public static JMenuItem insertMenuItem(JMenu menu, Action action, int pos) {
    JMenuItem item = createMenuItem(menu, action);
    // A negative position makes JMenu.insert throw.
    menu.insert(item, pos);
    return item;
  }
}
