/*
 * Stands in for JIDE's commercial CommandMenuBar: the CommandBar that is the menu bar. Menus
 * added to it go into a Swing JMenuBar inside it, so they open as top-level menus.
 */
package com.jidesoft.action;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Menu bar as a dockable bar.
 */
public class CommandMenuBar extends CommandBar {

  private static final long serialVersionUID = 1L;

  /**
   * Holds the menus.
   */
  private JMenuBar menus;

  /**
   * Menu bar without key.
   */
  public CommandMenuBar() {
    this(null);
  }

  /**
   * @param key The bar key.
   */
  public CommandMenuBar(String key) {
    super(key);
    setMenuBar(true);
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    if (comp instanceof JMenu) {
      if (menus == null) {
        menus = new JMenuBar();
        menus.setBorderPainted(false);
        menus.setOpaque(false);
        super.addImpl(menus, null, -1);
      }
      menus.add(comp, index < 0 || index > menus.getComponentCount() ? -1 : index);
    } else {
      super.addImpl(comp, constraints, index);
    }
  }
}
