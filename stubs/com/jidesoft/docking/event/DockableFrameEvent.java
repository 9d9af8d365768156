/*
 * Stands in for JIDE's commercial DockableFrameEvent: a change of a dockable frame's state.
 */
package com.jidesoft.docking.event;

import java.awt.AWTEvent;

import com.jidesoft.docking.DockableFrame;

/**
 * Dockable frame event.
 */
public class DockableFrameEvent extends AWTEvent {

  private static final long serialVersionUID = 1L;

  /** First id. */
  public static final int DOCKABLE_FRAME_FIRST = 4099;
  /** The frame was added to the manager. */
  public static final int DOCKABLE_FRAME_ADDED = DOCKABLE_FRAME_FIRST;
  /** The frame was removed from the manager. */
  public static final int DOCKABLE_FRAME_REMOVED = DOCKABLE_FRAME_FIRST + 1;
  /** The frame was shown. */
  public static final int DOCKABLE_FRAME_SHOWN = DOCKABLE_FRAME_FIRST + 2;
  /** The frame was hidden. */
  public static final int DOCKABLE_FRAME_HIDDEN = DOCKABLE_FRAME_FIRST + 3;
  /** The frame was docked. */
  public static final int DOCKABLE_FRAME_DOCKED = DOCKABLE_FRAME_FIRST + 4;
  /** The frame was floated. */
  public static final int DOCKABLE_FRAME_FLOATING = DOCKABLE_FRAME_FIRST + 5;
  /** The frame was autohidden. */
  public static final int DOCKABLE_FRAME_AUTOHIDDEN = DOCKABLE_FRAME_FIRST + 6;
  /** The autohidden frame is shown for the moment. */
  public static final int DOCKABLE_FRAME_AUTOHIDE_SHOWING = DOCKABLE_FRAME_FIRST + 7;
  /** The frame was activated. */
  public static final int DOCKABLE_FRAME_ACTIVATED = DOCKABLE_FRAME_FIRST + 8;
  /** The frame was deactivated. */
  public static final int DOCKABLE_FRAME_DEACTIVATED = DOCKABLE_FRAME_FIRST + 9;
  /** The frame's tab was selected. */
  public static final int DOCKABLE_FRAME_TABSHOWN = DOCKABLE_FRAME_FIRST + 10;
  /** Another tab was selected. */
  public static final int DOCKABLE_FRAME_TABHIDDEN = DOCKABLE_FRAME_FIRST + 11;

  /**
   * @param source The frame.
   * @param id The event id.
   */
  public DockableFrameEvent(DockableFrame source, int id) {
    super(source, id);
  }

  /**
   * @return The frame.
   */
  public DockableFrame getDockableFrame() {
    return (DockableFrame) getSource();
  }
}
