/*
 * Holds only the ItemType enum, which RadioActionItem uses to record the kind of menu item that
 * shows it.
 */
package ro.dalvetec.ui.application.action;

/**
 * The kinds of menu items an action is shown as.
 */
public final class MenuItemTypes {

  /**
   * Private, so the class is never instantiated.
   */
  private MenuItemTypes() {
  }

  /**
   * The kinds of menu items.
   */
  public enum ItemType {
    /** A plain item. */
    MENU_ITEM_TYPE_DEFAULT,
    /** A check box item. */
    MENU_ITEM_TYPE_CHECKBOX,
    /** A radio button item, one of a group. */
    MENU_ITEM_TYPE_RADIO
  }
}
