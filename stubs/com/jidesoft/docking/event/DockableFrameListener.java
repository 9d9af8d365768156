/*
 * Stands in for JIDE's commercial DockableFrameListener: told of the state changes of dockable frames.
 */
package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Dockable frame listener.
 */
public interface DockableFrameListener extends EventListener {

  /** @param e The event. */
  void dockableFrameAdded(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameRemoved(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameShown(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameHidden(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameDocked(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameFloating(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameAutohidden(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameAutohideShowing(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameActivated(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameDeactivated(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameTabShown(DockableFrameEvent e);

  /** @param e The event. */
  void dockableFrameTabHidden(DockableFrameEvent e);
}
