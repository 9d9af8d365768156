/*
 * Points a file chooser at the project folder when the chooser has no usable folder yet. A folder
 * the chooser already holds is kept, and a missing project or project folder leaves the chooser
 * unchanged.
 */
package ro.dalvetec.exml.controllers;

import java.io.File;

import ro.dalvetec.exml.project.ProjectContext;
import ro.dalvetec.ui.FileChooser;

/**
 * Prepares the file choosers of the application.
 */
public final class FileChooserUtil {

  private FileChooserUtil() {
  }

  /**
   * Starts the chooser in the folder of the loaded project, when there is one and the chooser has
   * no folder of its own yet.
   *
   * @param fileChooser The chooser.
   * @param projectContext The Project view, may be <code>null</code>.
   */
  public static void initCurrentDirectory(FileChooser fileChooser, ProjectContext projectContext) {
    File current = fileChooser.getCurrentDirectory();
    // A remembered folder that no longer exists counts as no folder.
    if ((current == null || !current.isDirectory()) && projectContext != null) {
      File projectDir = projectContext.getProjectDirectory();
      if (projectDir != null && projectDir.isDirectory()) {
        fileChooser.setCurrentDirectory(projectDir);
      }
    }
  }
}
