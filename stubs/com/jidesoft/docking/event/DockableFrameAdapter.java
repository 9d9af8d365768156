/*
 * Stands in for JIDE's commercial DockableFrameAdapter: a DockableFrameListener doing nothing,
 * to extend for the events wanted.
 */
package com.jidesoft.docking.event;

/**
 * Empty dockable frame listener.
 */
public class DockableFrameAdapter implements DockableFrameListener {

  @Override
  public void dockableFrameAdded(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameRemoved(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameShown(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameHidden(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameDocked(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameFloating(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameAutohidden(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameAutohideShowing(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameActivated(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameDeactivated(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameTabShown(DockableFrameEvent e) {
  }

  @Override
  public void dockableFrameTabHidden(DockableFrameEvent e) {
  }
}
