/*
 * Routes every item added to this popup through MenuItemsSupport, which receives an inner delegate
 * so it can reach the plain PopupMenu add methods, the tag path and a shared map of ActionGroup to
 * SortMenu. Before each showing the map is cleared, then MenuPreparer prepares the menu, then the
 * superclass shows it.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;

import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.action.ActionGroup;
import ro.dalvetec.ui.application.menu.MenuPreparer;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * Context menu for the author component.
 */
public class ContextMenu extends PopupMenu {
  /**
   * Map used when building a menu.
   */
  private final Map<ActionGroup, SortMenu> itemMap = new HashMap<>();
  /**
   * The delegate.
   */
  private final MenuDelegate menuDelegate;

  /**
   * The menu delegate.
   */
  private class MenuDelegate implements MenuAddDelegate {
    @Override
    public JMenuItem addActionItem(Action action) {
      // Uses ContextMenu.super so the item reaches PopupMenu directly; calling this.add here would
      // re-enter the override below and loop.
      return ContextMenu.super.add(action);
    }
    @Override
    public JMenuItem addMenuItem(JMenuItem menuItem) {
      return ContextMenu.super.add(menuItem);
    }
    @Override
    public void addComponent(Component toAdd, Object constraint, int index) {
      // Calls the superclass addImpl for the same reason, bypassing the overriding addImpl.
      ContextMenu.super.addImpl(toAdd, constraint, index);
    }
    @Override
    public String[] getMenuTagPath() {
      return ContextMenu.this.getMenuTagPath();
    }
    @Override
    public Map<ActionGroup, SortMenu> getItemMap() {
      return ContextMenu.this.itemMap;
    }
  }

  /**
   * Create an empty menu.
   */
  public ContextMenu(String[] menuTagPath) {
    super(menuTagPath);
    menuDelegate = new MenuDelegate();
  }
  
  @Override
  public JMenuItem add(Action a) {
    return MenuItemsSupport.addActionTo(menuDelegate, a);
  }

  @Override
  public JMenuItem add(JMenuItem item) {
    return MenuItemsSupport.addItemTo(menuDelegate, item);
  }

  @Override
  public void addImpl(Component item, Object constraints, int index) {
    MenuItemsSupport.addComponentTo(menuDelegate, item, constraints, index);
  }
  
  @Override
  protected void showInternal(Component invoker, int x, int y) {
    // Emptied first so groupings built for an earlier showing do not carry into this one.
    itemMap.clear();
    MenuPreparer.prepare(this);
    super.showInternal(invoker, x, y);
  }
}
