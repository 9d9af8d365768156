/*
 * Stands in for JIDE's commercial DockableFrameFactory: creates the dockable frame for a view key.
 */
package com.jidesoft.docking;

/**
 * Creates dockable frames.
 */
public interface DockableFrameFactory {

  /**
   * @param key The view key.
   * @return The frame, <code>null</code> if there is none for the key.
   */
  DockableFrame create(String key);
}
