/*
 * Stands in for JIDE's commercial FrameContainer: the tabbed pane (jide-oss JideTabbedPane)
 * holding the dockable frames of one group of a side; it tells the frames when their tab is
 * selected or left.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Tabbed group of dockable frames.
 */
public class FrameContainer extends JideTabbedPane {

  private static final long serialVersionUID = 1L;

  /**
   * The manager.
   */
  private final DockingManager dockingManager;

  /**
   * The frame whose tab is selected.
   */
  private DockableFrame shown;

  /**
   * @param dockingManager The manager.
   */
  public FrameContainer(DockingManager dockingManager) {
    this.dockingManager = dockingManager;
    addChangeListener(e -> {
      DockableFrame selected = getSelectedComponent() instanceof DockableFrame
          ? (DockableFrame) getSelectedComponent() : null;
      if (selected != shown) {
        if (shown != null) {
          shown.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_TABHIDDEN);
        }
        shown = selected;
        if (selected != null) {
          selected.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_TABSHOWN);
        }
      }
    });
  }

  /**
   * @return The manager.
   */
  public DockingManager getDockingManager() {
    return dockingManager;
  }
}
