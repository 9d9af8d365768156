/*
 * Routes menu additions either straight to a MenuAddDelegate or into a SortMenu submenu for the
 * action's ActionGroup. The delegate's item map is the shared state: it keeps one submenu per
 * group, so every later member of a group lands in the same submenu. The submenu itself is handed
 * to the delegate only once, when the group is first met. The class is a static helper and cannot
 * be instantiated.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;

import ro.dalvetec.ui.application.action.ActionGroup;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * Adds items to a context menu. An action that belongs to an {@link ActionGroup} goes into the
 * submenu of its group, made the first time the group is met; other items go straight to the menu.
 */
public class MenuItemsSupport {

  private MenuItemsSupport() {
  }

  /**
   * @param delegate Adds to the menu.
   * @param action The action to add.
   * @return The item made for the action.
   */
  public static JMenuItem addActionTo(MenuAddDelegate delegate, Action action) {
    // Actions with no group go straight to the delegate.
    ActionGroup group = ActionGroup.getGroup(action);
    if (group == null) {
      return delegate.addActionItem(action);
    }
    // Grouped actions become items of the group's submenu, and that item is what is returned.
    return getGroupMenu(delegate, group).add(action);
  }

  /**
   * @param delegate Adds to the menu.
   * @param item The item to add.
   * @return The added item.
   */
  public static JMenuItem addItemTo(MenuAddDelegate delegate, JMenuItem item) {
    // An item without an action is never grouped and always goes straight to the menu.
    ActionGroup group = item.getAction() != null ? ActionGroup.getGroup(item.getAction()) : null;
    if (group == null) {
      return delegate.addMenuItem(item);
    }
    return getGroupMenu(delegate, group).add(item);
  }

  /**
   * @param delegate Adds to the menu.
   * @param item The component to add.
   * @param constraints The layout constraints.
   * @param index The index, -1 for the end.
   */
  public static void addComponentTo(MenuAddDelegate delegate, Component item, Object constraints, int index) {
    // Only a menu item whose action has a group is redirected; any other component keeps its
    // constraints and index.
    if (item instanceof JMenuItem && ((JMenuItem) item).getAction() != null
        && ActionGroup.getGroup(((JMenuItem) item).getAction()) != null) {
      // In this branch the constraints and index are ignored, and the item is appended to the
      // submenu.
      getGroupMenu(delegate, ActionGroup.getGroup(((JMenuItem) item).getAction())).add((JMenuItem) item);
    } else {
      delegate.addComponent(item, constraints, index);
    }
  }

  /**
   * @return The submenu of the group, added to the menu the first time.
   */
  private static SortMenu getGroupMenu(MenuAddDelegate delegate, ActionGroup group) {
    // The map comes from the delegate, so the submenus live as long as the delegate keeps them.
    Map<ActionGroup, SortMenu> itemMap = delegate.getItemMap();
    SortMenu menu = itemMap.get(group);
    if (menu == null) {
      menu = new SortMenu(group.getName(), null);
      itemMap.put(group, menu);
      // The submenu is added to the menu where the group's first member would have gone, and it is
      // stored in the map first so later members find it.
      delegate.addMenuItem(menu);
    }
    return menu;
  }
}
