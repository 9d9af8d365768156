/*
 * Stands in for JIDE's commercial DockableBarFactory: creates the dockable bar for a key.
 */
package com.jidesoft.action;

/**
 * Creates dockable bars.
 */
public interface DockableBarFactory {

  /**
   * @param key The bar key.
   * @return The bar, <code>null</code> if there is none for the key.
   */
  DockableBar create(String key);
}
