package ro.dalvetec.exml.project;

import ro.dalvetec.exml.workspace.api.standalone.project.ProjectManager;

/**
 * The project manager with the project controller behind it.
 */
public interface InternalProjectManager extends ProjectManager {

  /**
   * @return The controller of the open project.
   */
  ProjectController2 getProject();
}
