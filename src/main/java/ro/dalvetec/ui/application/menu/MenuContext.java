/*
 * Describes where a menu is shown by the tags of its enclosing menus; MenuPreparer builds one per
 * popup and hands it to each ContextualAction.
 */
package ro.dalvetec.ui.application.menu;

/**
 * What a menu is being shown for: its place in the menu structure. Contextual actions use it to
 * decide whether they are offered.
 */
public class MenuContext {
  /**
   * The tags of the menus, outermost first, <code>null</code> for none.
   */
  private final String[] menuTagPath;

  /**
   * @param menuTagPath The tags of the menus, outermost first, <code>null</code> for none.
   */
  public MenuContext(String[] menuTagPath) {
    // The array is stored as given, not copied.
    this.menuTagPath = menuTagPath;
  }

  /**
   * @return The tags of the menus, outermost first, <code>null</code> for none.
   */
  public String[] getMenuTagPath() {
    return menuTagPath;
  }
}
