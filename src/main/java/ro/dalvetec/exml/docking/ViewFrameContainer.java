/*
 * A JIDE frame container bound to the given docking manager, adding nothing beyond the
 * serialization id.
 */
package ro.dalvetec.exml.docking;

import com.jidesoft.docking.FrameContainer;

/**
 * The tabbed group of view frames of the main frame.
 */
public class ViewFrameContainer extends FrameContainer {
  private static final long serialVersionUID = 1L;

  /**
   * @param dockingManager The docking manager.
   */
  public ViewFrameContainer(com.jidesoft.docking.DockingManager dockingManager) {
    super(dockingManager);
  }
}
