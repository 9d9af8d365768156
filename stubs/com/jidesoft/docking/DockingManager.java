/*
 * Stands in for JIDE's commercial DockingManager interface: what the application asks of the
 * manager of its dockable views (DefaultDockingManager is the plain Swing implementation).
 */
package com.jidesoft.docking;

import java.util.List;

import javax.swing.JPanel;

import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.LayoutPersistence;

/**
 * Manager of dockable frames.
 */
public interface DockingManager extends LayoutPersistence {

  /**
   * Customizes the tabbed panes that hold the frames.
   */
  interface TabbedPaneCustomizer {

    /**
     * @param tabbedPane A new tabbed pane.
     */
    void customize(JideTabbedPane tabbedPane);
  }

  /** @param frame Frame to add; it is placed as its initial settings say. */
  void addFrame(DockableFrame frame);

  /** @param key Key of the frame to remove. */
  void removeFrame(String key);

  /** Removes all frames. */
  void removeAllFrames();

  /**
   * @param key The view key.
   * @return The frame, <code>null</code> if none.
   */
  DockableFrame getFrame(String key);

  /** @return The keys of all frames, in the order added. */
  List<String> getAllFrameNames();

  /** @return The keys of the frames that are not hidden. */
  String[] getAllVisibleFrameKeys();

  /** @return The active frame, <code>null</code> if none. */
  DockableFrame getActiveFrame();

  /** @param key Key of the frame to activate. */
  void activateFrame(String key);

  /** @param key Key of the frame to show and activate. */
  void showFrame(String key);

  /**
   * @param key Key of the frame to show.
   * @param active <code>true</code> to activate it too.
   */
  void showFrame(String key, boolean active);

  /** @param key Key of the frame to hide. */
  void hideFrame(String key);

  /** @param key Key of the frame to put in its own window. */
  void floatFrame(String key);

  /**
   * @param key Key of the frame to dock.
   * @param side A DockContext.DOCK_SIDE_ constant.
   * @param index The group index on the side.
   */
  void dockFrame(String key, int side, int index);

  /** @param key Key of the frame to autohide, or to dock again if autohidden. */
  void toggleAutohideState(String key);

  /**
   * @param key The view key.
   * @return <code>true</code> if the frame is on screen.
   */
  boolean isFrameShowing(String key);

  /**
   * @param key The view key.
   * @return <code>true</code> if the frame may be shown.
   */
  boolean isFrameAvailable(String key);

  /** @param key Key of the frame that may be shown again. */
  void setFrameAvailable(String key);

  /** @param key Key of the frame that may not be shown for now. */
  void setFrameUnavailable(String key);

  /** @return The central area, around which the frames dock. */
  JPanel getWorkspace();

  /** @return A new tabbed group for frames. */
  FrameContainer createFrameContainer();

  /** @param customizer Customizer of the tabbed groups. */
  void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);

  /** @return Customizer of the tabbed groups. */
  TabbedPaneCustomizer getTabbedPaneCustomizer();

  /** @param showInitial <code>true</code> to show the frames once laid out. */
  void setShowInitial(boolean showInitial);

  /** @param l Listener told of the events of every frame. */
  void addDockableFrameListener(DockableFrameListener l);

  /** @param l Listener to remove. */
  void removeDockableFrameListener(DockableFrameListener l);
}
