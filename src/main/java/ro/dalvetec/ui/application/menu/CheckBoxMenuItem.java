/*
 * Check box item of the application menus, built from its text alone.
 */
package ro.dalvetec.ui.application.menu;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item of the application menus.
 */
@SuppressWarnings("serial")
public class CheckBoxMenuItem extends JCheckBoxMenuItem {

  /**
   * @param text The item text.
   */
  public CheckBoxMenuItem(String text) {
    super(text);
  }
}
