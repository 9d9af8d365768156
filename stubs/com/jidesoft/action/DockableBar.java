/*
 * Stands in for JIDE's commercial DockableBar as a plain Swing toolbar: a keyed, titled bar with
 * its initial place (side, row, position in the row, state) and what the user may do with it.
 * The DockableBarManager docks it in a row of a side, floats it in its own window or hides it,
 * and tells its DockableBarListeners. Swing's own drag-floating of JToolBar is kept off: the
 * manager does the floating.
 */
package com.jidesoft.action;

import javax.swing.JToolBar;

import com.jidesoft.action.event.DockableBarEvent;
import com.jidesoft.action.event.DockableBarListener;

/**
 * A bar that can be docked, floated and hidden.
 */
public class DockableBar extends JToolBar {

  private static final long serialVersionUID = 1L;

  /** Not shown. */
  public static final int STATE_HIDDEN = 0;
  /** In its own window. */
  public static final int STATE_FLOATING = 1;
  /** Docked at the top or bottom. */
  public static final int STATE_HORI_DOCKED = 2;
  /** Docked at the left or right. */
  public static final int STATE_VERT_DOCKED = 3;

  private String key;
  private String title;
  private boolean hidable = true;
  boolean floatable = true;
  private boolean rearrangable = true;
  /**
   * Only stored: the row panels of DockableBarContainer give each bar its preferred size, unlike
   * JIDE, where a stretched bar fills the whole row.
   */
  private boolean stretch;
  private int initSide = 1;
  private int initIndex;
  private int initSubindex;
  private int initMode = STATE_HORI_DOCKED;
  /**
   * Only stored: the manager here docks a bar on whatever side it is asked for, unlike JIDE, where
   * a bar may be docked only to the sides set in this mask.
   */
  private int allowedDockSides = 15;
  boolean available = true;
  int state = STATE_HIDDEN;
  private DockableBarManager dockableBarManager;

  /**
   * @param key The bar key.
   */
  public DockableBar(String key) {
    this.key = key;
    setName(key);
    super.setFloatable(false);
  }

  /** @return The key. */
  public String getKey() {
    return key;
  }

  /** @param key The key. */
  public void setKey(String key) {
    this.key = key;
    setName(key);
  }

  /** @return The title. */
  public String getTitle() {
    return title != null ? title : key;
  }

  /** @param title The title. */
  public void setTitle(String title) {
    String old = this.title;
    this.title = title;
    firePropertyChange("title", old, title);
  }

  /** @return <code>true</code> if the user may hide it. */
  public boolean isHidable() {
    return hidable;
  }

  /** @param hidable <code>true</code> if the user may hide it. */
  public void setHidable(boolean hidable) {
    this.hidable = hidable;
  }

  /**
   * @param floatable <code>true</code> if the manager may put the bar in its own window.
   */
  @Override
  public void setFloatable(boolean floatable) {
    this.floatable = floatable;
  }

  /** @return <code>true</code> if the user may move it. */
  public boolean isRearrangable() {
    return rearrangable;
  }

  /** @param rearrangable <code>true</code> if the user may move it. */
  public void setRearrangable(boolean rearrangable) {
    this.rearrangable = rearrangable;
  }

  /** @return <code>true</code> if it takes the whole row. */
  public boolean isStretch() {
    return stretch;
  }

  /** @param stretch <code>true</code> if it takes the whole row. */
  public void setStretch(boolean stretch) {
    this.stretch = stretch;
  }

  /** @return The initial side, 1 north, 2 south, 4 east, 8 west. */
  public int getInitSide() {
    return initSide;
  }

  /** @param initSide The initial side, 1 north, 2 south, 4 east, 8 west. */
  public void setInitSide(int initSide) {
    this.initSide = initSide;
  }

  /** @return The initial row. */
  public int getInitIndex() {
    return initIndex;
  }

  /** @param initIndex The initial row. */
  public void setInitIndex(int initIndex) {
    this.initIndex = initIndex;
  }

  /** @return The initial order in the row. */
  public int getInitSubindex() {
    return initSubindex;
  }

  /** @param initSubindex The initial order in the row. */
  public void setInitSubindex(int initSubindex) {
    this.initSubindex = initSubindex;
  }

  /** @return The initial state, a STATE_ constant. */
  public int getInitMode() {
    return initMode;
  }

  /** @param initMode The initial state, a STATE_ constant. */
  public void setInitMode(int initMode) {
    this.initMode = initMode;
  }

  /** @return The sides it may dock to, or-ed. */
  public int getAllowedDockSides() {
    return allowedDockSides;
  }

  /** @param allowedDockSides The sides it may dock to, or-ed. */
  public void setAllowedDockSides(int allowedDockSides) {
    this.allowedDockSides = allowedDockSides;
  }

  /** @return <code>true</code> if the manager may show it. */
  public boolean isAvailable() {
    return available;
  }

  /** @return <code>true</code> if not shown. */
  public boolean isHidden() {
    return state == STATE_HIDDEN;
  }

  /** @return <code>true</code> if in its own window. */
  public boolean isFloating() {
    return state == STATE_FLOATING;
  }

  /** @return The manager. */
  public DockableBarManager getDockableBarManager() {
    return dockableBarManager;
  }

  /** @param dockableBarManager The manager. */
  public void setDockableBarManager(DockableBarManager dockableBarManager) {
    this.dockableBarManager = dockableBarManager;
  }

  /** @param l Listener to add. */
  public void addDockableBarListener(DockableBarListener l) {
    listenerList.add(DockableBarListener.class, l);
  }

  /** @param l Listener to remove. */
  public void removeDockableBarListener(DockableBarListener l) {
    listenerList.remove(DockableBarListener.class, l);
  }

  /**
   * Tells the listeners.
   *
   * @param id The DockableBarEvent id.
   */
  public void fireDockableBarEvent(int id) {
    DockableBarEvent e = new DockableBarEvent(this, id);
    for (DockableBarListener l : listenerList.getListeners(DockableBarListener.class)) {
      switch (id) {
        case DockableBarEvent.DOCKABLE_BAR_ADDED: l.dockableBarAdded(e); break;
        case DockableBarEvent.DOCKABLE_BAR_REMOVED: l.dockableBarRemoved(e); break;
        case DockableBarEvent.DOCKABLE_BAR_SHOWN: l.dockableBarShown(e); break;
        case DockableBarEvent.DOCKABLE_BAR_HIDDEN: l.dockableBarHidden(e); break;
        case DockableBarEvent.DOCKABLE_BAR_FLOATING: l.dockableBarFloating(e); break;
        case DockableBarEvent.DOCKABLE_BAR_HORI_DOCKED: l.dockableBarHoriDocked(e); break;
        case DockableBarEvent.DOCKABLE_BAR_VERT_DOCKED: l.dockableBarVertDocked(e); break;
        default: break;
      }
    }
  }
}
