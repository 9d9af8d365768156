/*
 * Stands in for JIDE's commercial LayoutPersistence (not in jide-oss): something whose layout
 * (which views or bars are shown, where) is saved to and loaded from a stream. Implemented by
 * the plain Swing stand-ins DefaultDockingManager and DefaultDockableBarManager.
 */
package com.jidesoft.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A layout that can be saved and loaded.
 */
public interface LayoutPersistence {

  /**
   * Starts adding the parts; they are laid out by the next load or reset.
   */
  void beginLoadLayoutData();

  /**
   * Lays the parts out as the stream says.
   *
   * @param in The saved layout.
   */
  void loadLayoutFrom(InputStream in);

  /**
   * Writes the current layout.
   *
   * @param out The target.
   * @throws IOException if writing fails.
   */
  void saveLayoutTo(OutputStream out) throws IOException;

  /**
   * Lays the parts out as their initial settings say.
   */
  void resetToDefault();

  /**
   * @return <code>true</code> if the last load succeeded.
   */
  boolean isLoadDataSuccessful();

  /**
   * @param useFrameBounds <code>true</code> to restore the main window bounds.
   */
  void setUseFrameBounds(boolean useFrameBounds);

  /**
   * @param useFrameState <code>true</code> to restore the main window state.
   */
  void setUseFrameState(boolean useFrameState);
}
