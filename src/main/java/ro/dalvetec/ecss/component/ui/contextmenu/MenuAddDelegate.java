package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;

import ro.dalvetec.ui.application.action.ActionGroup;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * Adds items straight to a menu, for {@link MenuItemsSupport}.
 */
public interface MenuAddDelegate {
  /**
   * @param action The action.
   * @return The item added for it.
   */
  JMenuItem addActionItem(Action action);

  /**
   * @param menuItem The item.
   * @return The added item.
   */
  JMenuItem addMenuItem(JMenuItem menuItem);

  /**
   * @param toAdd The component.
   * @param constraint The layout constraint.
   * @param index The index, -1 for the end.
   */
  void addComponent(Component toAdd, Object constraint, int index);

  /**
   * @return The tags of the menus the menu is under.
   */
  String[] getMenuTagPath();

  /**
   * @return The submenus of the action groups added so far.
   */
  Map<ActionGroup, SortMenu> getItemMap();
}
