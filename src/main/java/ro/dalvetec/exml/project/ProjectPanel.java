package ro.dalvetec.exml.project;

/**
 * The project view.
 */
public interface ProjectPanel {

  /**
   * @return The controller of the project shown in the view.
   */
  ProjectController2 getProjectController();
}
