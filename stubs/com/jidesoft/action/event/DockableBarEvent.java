/*
 * Stands in for JIDE's commercial DockableBarEvent: a change of a dockable bar's state.
 */
package com.jidesoft.action.event;

import java.awt.AWTEvent;

import com.jidesoft.action.DockableBar;

/**
 * Dockable bar event.
 */
public class DockableBarEvent extends AWTEvent {

  private static final long serialVersionUID = 1L;

  /** First id. */
  public static final int DOCKABLE_BAR_FIRST = 5099;
  /** The bar was added to the manager. */
  public static final int DOCKABLE_BAR_ADDED = DOCKABLE_BAR_FIRST;
  /** The bar was removed from the manager. */
  public static final int DOCKABLE_BAR_REMOVED = DOCKABLE_BAR_FIRST + 1;
  /** The bar was shown. */
  public static final int DOCKABLE_BAR_SHOWN = DOCKABLE_BAR_FIRST + 2;
  /** The bar was hidden. */
  public static final int DOCKABLE_BAR_HIDDEN = DOCKABLE_BAR_FIRST + 3;
  /** The bar was put in its own window. */
  public static final int DOCKABLE_BAR_FLOATING = DOCKABLE_BAR_FIRST + 4;
  /** The bar was docked at the top or bottom. */
  public static final int DOCKABLE_BAR_HORI_DOCKED = DOCKABLE_BAR_FIRST + 5;
  /** The bar was docked at the left or right. */
  public static final int DOCKABLE_BAR_VERT_DOCKED = DOCKABLE_BAR_FIRST + 6;

  /**
   * @param source The bar.
   * @param id The event id.
   */
  public DockableBarEvent(DockableBar source, int id) {
    super(source, id);
  }

  /**
   * @return The bar.
   */
  public DockableBar getDockableBar() {
    return (DockableBar) getSource();
  }
}
