/*
 * Eagerly created singleton holding the URL of the current project. ProjectEditingState.load reads
 * it to decide whether to drop its per-project state, then sets it. The accessors are not
 * synchronized; the calls from load run under the ProjectEditingState lock.
 */
package ro.dalvetec.exml.editor.projecteditingstate;

import java.net.URL;

/**
 * Keeps the editing state bound to the current project: which project it is.
 */
public class ProjectEditingStateManager {
  private static final ProjectEditingStateManager INSTANCE = new ProjectEditingStateManager();

  /**
   * The URL of the current project.
   */
  private URL projectURL;

  private ProjectEditingStateManager() {
  }

  /**
   * @return The manager.
   */
  public static ProjectEditingStateManager getInstance() {
    return INSTANCE;
  }

  /**
   * @return The URL of the current project, <code>null</code> if none is open.
   */
  public URL getProjectURL() {
    return projectURL;
  }

  /**
   * @param projectURL The URL of the current project.
   */
  public void setProjectURL(URL projectURL) {
    this.projectURL = projectURL;
  }
}
