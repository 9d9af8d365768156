/*
 * Stands in for JIDE's commercial DockableBarPopupMenuCustomizer: adjusts the context menu of a
 * dockable bar before it is shown.
 */
package com.jidesoft.action;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Customizes the context menu of the bars.
 */
public interface DockableBarPopupMenuCustomizer {

  /**
   * @param popup The menu; it is shown only if it keeps some item.
   * @param manager The bar manager.
   * @param target The component clicked.
   */
  void customizePopupMenu(JPopupMenu popup, DockableBarManager manager, Component target);
}
