/*
 * Keeps a selected state in the standard SELECTED_KEY value, so toggle buttons and toggle menu
 * items built from the action follow it both ways. Also records the kind of menu item to build, a
 * check box unless changed.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.Action;

/**
 * An action with a selected state, shown as a radio button (or check box) menu item that
 * follows the state.
 */
public abstract class RadioActionItem extends ActionItem {

  private static final long serialVersionUID = 1L;

  /**
   * The kind of menu item the action is shown as.
   */
  private MenuItemTypes.ItemType menuItemType = MenuItemTypes.ItemType.MENU_ITEM_TYPE_CHECKBOX;

  /**
   * @param name The name of the action.
   */
  public RadioActionItem(String name) {
    super(name);
    // Starts unselected; the explicit FALSE gives bound components a defined initial state.
    putValue(Action.SELECTED_KEY, Boolean.FALSE);
  }

  /**
   * @return <code>true</code> if the action is selected.
   */
  public boolean isSelected() {
    // Any value other than TRUE, including no value, reads as not selected.
    return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
  }

  /**
   * @param selected <code>true</code> to select the action; its menu items follow.
   */
  public void setSelected(boolean selected) {
    putValue(Action.SELECTED_KEY, selected);
  }

  /**
   * @return The kind of menu item the action is shown as.
   */
  public MenuItemTypes.ItemType getMenuItemType() {
    return menuItemType;
  }

  /**
   * @param menuItemType The kind of menu item the action is shown as.
   */
  public void setMenuItemType(MenuItemTypes.ItemType menuItemType) {
    // Only stored here; menu items already built are not rebuilt.
    this.menuItemType = menuItemType;
  }
}
