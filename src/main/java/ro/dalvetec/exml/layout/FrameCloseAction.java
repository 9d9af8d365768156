/*
 * A Swing action labelled Close that hides one docking frame. It hides the frame through the
 * docking container, using the frame's key, and does nothing when the frame vetoes hiding.
 */
package ro.dalvetec.exml.layout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.jidesoft.docking.DockableFrame;

import ro.dalvetec.exml.docking.DockingContainer;

/**
 * Closes (hides) a view frame, unless the frame vetoes it.
 */
class FrameCloseAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  private final transient DockableFrame frame;
  private final transient DockingContainer dockingContainer;

  /**
   * @param frame The frame.
   * @param dockingContainer Its docking manager.
   */
  FrameCloseAction(DockableFrame frame, DockingContainer dockingContainer) {
    super("Close");
    this.frame = frame;
    this.dockingContainer = dockingContainer;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The frame is asked first, so a frame that refuses to be hidden stays shown. The hiding
    // itself goes through the container by key, not through the frame.
    if (!frame.shouldVetoHiding()) {
      dockingContainer.hideFrame(frame.getKey());
    }
  }
}
