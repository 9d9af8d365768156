/*
 * Wraps a single dockable bar given at construction and returns it unchanged; the holder never
 * replaces it.
 */
package ro.dalvetec.exml.layoutbase;

import com.jidesoft.action.DockableBar;

/**
 * Holds a dockable bar of the layout.
 */
public class DockableBarHolder {
  /**
   * The bar.
   */
  private final DockableBar bar;

  /**
   * @param bar The bar.
   */
  public DockableBarHolder(DockableBar bar) {
    this.bar = bar;
  }

  /**
   * @return The bar.
   */
  public DockableBar getDockableBar() {
    return bar;
  }
}
