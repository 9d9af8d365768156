/*
 * Stands in for JIDE's commercial DockableBarManager interface: what the application asks of the
 * manager of its toolbars and menu bar (DefaultDockableBarManager is the plain Swing one).
 */
package com.jidesoft.action;

import java.awt.Container;
import java.util.List;

import com.jidesoft.swing.LayoutPersistence;

/**
 * Manager of dockable bars.
 */
public interface DockableBarManager extends LayoutPersistence {

  /** @return The container inside the bars, for the rest of the window. */
  Container getMainContainer();

  /** @param bar Bar to add; it is placed as its initial settings say. */
  void addDockableBar(DockableBar bar);

  /** @param key Key of the bar to remove. */
  void removeDockableBar(String key);

  /** Removes all bars. */
  void removeAllDockableBars();

  /**
   * @param key The bar key.
   * @return The bar, <code>null</code> if none.
   */
  DockableBar getDockableBar(String key);

  /** @return All bars, in the order added. */
  List<DockableBar> getAllDockableBars();

  /**
   * @param side 1 north, 2 south, 4 east, 8 west.
   * @return The bars of that side.
   */
  DockableBarContainer getDockableBarContainer(int side);

  /** @param key Key of the bar to show. */
  void showDockableBar(String key);

  /** @param key Key of the bar to hide. */
  void hideDockableBar(String key);

  /** @param key Key of the bar to put in its own window. */
  void floatDockableBar(String key);

  /** @param key Key of the bar that may be shown again. */
  void setDockableBarAvailable(String key);

  /** @param key Key of the bar that may not be shown for now. */
  void setDockableBarUnavailable(String key);

  /** @param customizer Customizer of the bars' context menu. */
  void setDockableBarPopupMenuCustomizer(DockableBarPopupMenuCustomizer customizer);

  /** @param action What a double click on a bar does, -1 for nothing. */
  void setDoubleClickAction(int action);

  /** @param showInitial <code>true</code> to show the bars once laid out. */
  void setShowInitial(boolean showInitial);

  /** @return <code>true</code> if the user may hide bars. */
  boolean isHidable();

  /** @param hidable <code>true</code> if the user may hide bars. */
  void setHidable(boolean hidable);

  /** @return <code>true</code> if the user may float bars. */
  boolean isFloatable();

  /** @param floatable <code>true</code> if the user may float bars. */
  void setFloatable(boolean floatable);

  /** @return <code>true</code> if the user may move bars. */
  boolean isRearrangable();

  /** @param rearrangable <code>true</code> if the user may move bars. */
  void setRearrangable(boolean rearrangable);
}
