package ro.dalvetec.exml;

import ro.dalvetec.exml.project.ProjectController;

/**
 * What the standalone application offers beyond the plain application: its workspace and its
 * dockable views.
 */
public interface SAIDEAccess {

  /**
   * @return The workspace controller, or null when there is none.
   */
  ProjectController getWorkspaceController();

  /**
   * @param viewID A view ID.
   * @return <code>true</code> when the view is shown.
   */
  boolean isDockableViewShown(String viewID);

  /**
   * Hides a view.
   *
   * @param viewID A view ID.
   */
  void hideDockableView(String viewID);
}
