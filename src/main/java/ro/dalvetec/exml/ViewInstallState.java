/*
 * Answers whether a view is installed by asking the main frame's docking manager for a frame under
 * the view key.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.docking.DockingManager;

/**
 * Tells whether the view of an add-on is installed.
 */
public class ViewInstallState {
  private ViewInstallState() {
  }

  /**
   * @param dockingManager The docking manager of the main frame.
   * @param viewKey The view key.
   * @return <code>true</code> if the main frame has the view.
   */
  public static boolean isInstalled(DockingManager dockingManager, String viewKey) {
    // A key with no frame counts as not installed.
    return dockingManager.getFrame(viewKey) != null;
  }
}
