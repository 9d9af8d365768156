/*
 * Stands in for JIDE's commercial DockableBarAdapter: a DockableBarListener doing nothing, to
 * extend for the events wanted.
 */
package com.jidesoft.action.event;

/**
 * Empty dockable bar listener.
 */
public class DockableBarAdapter implements DockableBarListener {

  @Override
  public void dockableBarAdded(DockableBarEvent e) {
  }

  @Override
  public void dockableBarRemoved(DockableBarEvent e) {
  }

  @Override
  public void dockableBarShown(DockableBarEvent e) {
  }

  @Override
  public void dockableBarHidden(DockableBarEvent e) {
  }

  @Override
  public void dockableBarFloating(DockableBarEvent e) {
  }

  @Override
  public void dockableBarHoriDocked(DockableBarEvent e) {
  }

  @Override
  public void dockableBarVertDocked(DockableBarEvent e) {
  }
}
