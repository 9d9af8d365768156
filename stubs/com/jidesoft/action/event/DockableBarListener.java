/*
 * Stands in for JIDE's commercial DockableBarListener: told of the state changes of dockable bars.
 */
package com.jidesoft.action.event;

import java.util.EventListener;

/**
 * Dockable bar listener.
 */
public interface DockableBarListener extends EventListener {

  /** @param e The event. */
  void dockableBarAdded(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarRemoved(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarShown(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarHidden(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarFloating(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarHoriDocked(DockableBarEvent e);

  /** @param e The event. */
  void dockableBarVertDocked(DockableBarEvent e);
}
