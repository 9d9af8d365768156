/*
 * A popup menu that records the tag path of the menus it sits under. Every show call goes through
 * one overridable method, showInternal, where subclasses can update their items before the popup
 * appears. An action that is a RadioActionItem gets a radio button or check box item instead of a
 * plain item.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import ro.dalvetec.ui.application.action.MenuItemTypes;
import ro.dalvetec.ui.application.action.RadioActionItem;
import ro.dalvetec.ui.application.menu.IApplicationMenu;

/**
 * The popup menu of the application. It knows its place in the menu structure (its tag path),
 * and every showing goes through {@link #showInternal(Component, int, int)}.
 */
public class PopupMenu extends JPopupMenu implements IApplicationMenu {

  /**
   * The tags of the menus this popup is under, <code>null</code> for none.
   */
  private final String[] menuTagPath;

  /**
   * Constructor.
   *
   * @param menuTagPath The tags of the menus this popup is under, <code>null</code> for none.
   */
  public PopupMenu(String[] menuTagPath) {
    this.menuTagPath = menuTagPath;
  }

  /**
   * @return The tags of the menus this popup is under, <code>null</code> for none.
   */
  public String[] getMenuTagPath() {
    return menuTagPath;
  }

  /**
   * Shows the popup through {@link #showInternal(Component, int, int)}.
   */
  @Override
  public final void show(Component invoker, int x, int y) {
    // show is final, so any code that shows the popup reaches showInternal; subclasses override
    // that method instead of this one.
    showInternal(invoker, x, y);
  }

  /**
   * Shows the popup at a position of the invoker. Subclasses prepare their items here.
   *
   * @param invoker The component the popup shows over.
   * @param x The x position in the invoker.
   * @param y The y position in the invoker.
   */
  protected void showInternal(Component invoker, int x, int y) {
    // A subclass overriding showInternal must call this to actually display the popup.
    super.show(invoker, x, y);
  }

  /**
   * @return The number of components of the popup.
   */
  @Override
  public int getMenuComponentCount() {
    // Counts every component, separators included, not only menu items.
    return getComponentCount();
  }

  /**
   * A radio action gets a radio button or check box item, which shows and follows its selected
   * state; other actions get a plain item.
   */
  @Override
  protected JMenuItem createActionComponent(Action a) {
    // JPopupMenu.add(Action) creates its items through this method and then ties each item to its
    // action.
    if (a instanceof RadioActionItem) {
      // Only the radio item type gets a radio button; any other type of RadioActionItem gets a
      // check box.
      JMenuItem item = ((RadioActionItem) a).getMenuItemType() == MenuItemTypes.ItemType.MENU_ITEM_TYPE_RADIO
          ? new JRadioButtonMenuItem() : new JCheckBoxMenuItem();
      // These are the text positions JPopupMenu gives its plain action items, so the text lines up
      // across both kinds of item.
      item.setHorizontalTextPosition(JMenuItem.TRAILING);
      item.setVerticalTextPosition(JMenuItem.CENTER);
      return item;
    }
    // Any action that is not a RadioActionItem gets the plain item from JPopupMenu.
    return super.createActionComponent(a);
  }
}
