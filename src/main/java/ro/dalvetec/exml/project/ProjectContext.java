package ro.dalvetec.exml.project;

import java.io.File;
import java.net.URL;

/**
 * The Project view, as the operations on projects use it.
 */
public interface ProjectContext {

  /**
   * Creates a project file and loads it in the view.
   *
   * @param projectURL The project file.
   * @param save <code>true</code> to save the new project file at once.
   * @param addProjectFolder <code>true</code> to add the folder of the project file to the project.
   */
  void newProject(URL projectURL, boolean save, boolean addProjectFolder);

  /**
   * Loads a project file in the view.
   *
   * @param projectURL The project file.
   */
  void open(URL projectURL);

  /**
   * Shows the project again.
   */
  void refreshView();

  /**
   * @return The folder of the loaded project, <code>null</code> if none is loaded.
   */
  File getProjectDirectory();
}
