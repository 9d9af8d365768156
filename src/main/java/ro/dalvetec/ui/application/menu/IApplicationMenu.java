package ro.dalvetec.ui.application.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu of the application that items, separators and actions can be added to: a popup menu or a
 * menu of the menu bar.
 */
public interface IApplicationMenu {

  /**
   * @param action The action to add.
   * @return The item created for the action, <code>null</code> if it was not added.
   */
  JMenuItem add(Action action);

  /**
   * @param item The item to add.
   * @return The added item.
   */
  JMenuItem add(JMenuItem item);

  /**
   * Adds a separator.
   */
  void addSeparator();

  /**
   * @return The number of components of the menu.
   */
  int getMenuComponentCount();
}
