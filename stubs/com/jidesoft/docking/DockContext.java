/*
 * Stands in for JIDE's commercial DockContext: the dock sides and states of a dockable frame
 * (the constants the layout code passes as numbers) and where the frame currently is.
 */
package com.jidesoft.docking;

/**
 * Where a dockable frame is.
 */
public class DockContext {

  /** Top side. */
  public static final int DOCK_SIDE_NORTH = 1;
  /** Bottom side. */
  public static final int DOCK_SIDE_SOUTH = 2;
  /** Right side. */
  public static final int DOCK_SIDE_EAST = 4;
  /** Left side. */
  public static final int DOCK_SIDE_WEST = 8;

  /** Not shown. */
  public static final int STATE_HIDDEN = 0;
  /** In its own window. */
  public static final int STATE_FLOATING = 1;
  /** Collapsed to its side. */
  public static final int STATE_AUTOHIDE = 2;
  /** Collapsed, shown for the moment. */
  public static final int STATE_AUTOHIDE_SHOWING = 3;
  /** Docked at a side of the main window. */
  public static final int STATE_FRAMEDOCKED = 4;

  /**
   * The side the frame is docked to, Integer.MIN_VALUE while never docked.
   */
  private int currentDockSide = Integer.MIN_VALUE;

  /**
   * The state.
   */
  private int currentMode = STATE_HIDDEN;

  /**
   * @return The side the frame is docked to, Integer.MIN_VALUE while never docked.
   */
  public int getCurrentDockSide() {
    return currentDockSide;
  }

  /**
   * @param side The side the frame is docked to.
   */
  public void setCurrentDockSide(int side) {
    this.currentDockSide = side;
  }

  /**
   * @return The state, one of the STATE_ constants.
   */
  public int getCurrentMode() {
    return currentMode;
  }

  /**
   * @param mode The state, one of the STATE_ constants.
   */
  public void setCurrentMode(int mode) {
    this.currentMode = mode;
  }
}
