package ro.dalvetec.exml.workspace.api.standalone.project;

import java.io.File;

/**
 * Access to the project view of the standalone application.
 */
public interface ProjectManager {

  /**
   * @return The files and folders selected in the project view.
   */
  File[] getSelectedFiles();
}
