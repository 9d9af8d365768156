/*
 * Wraps the JIDE default docking manager for the application frames and adds a static lookup of
 * the dockable frame around any component.
 */
package ro.dalvetec.exml.docking;

import java.awt.Component;
import java.awt.Container;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableFrame;

/**
 * The docking manager of the application frames.
 */
public class AppDockingManager extends DefaultDockingManager implements DockingManager {

  /**
   * Constructor.
   *
   * @param rootContainer The frame.
   * @param contentContainer The container the frames are docked in.
   */
  public AppDockingManager(RootPaneContainer rootContainer, Container contentContainer) {
    super(rootContainer, contentContainer);
  }

  /**
   * @param component A component.
   * @return The dockable frame that holds the component, <code>null</code> if none.
   */
  public static DockableFrame getDockableFrame(Component component) {
    // Walks up the component's parents to the nearest DockableFrame; a component outside any frame
    // gives null.
    return (DockableFrame) SwingUtilities.getAncestorOfClass(DockableFrame.class, component);
  }
}
