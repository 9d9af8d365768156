package ro.dalvetec.exml.project;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * What is chosen for a new project: the template, the name and the folder.
 */
public interface ProjectInfoProvider {

  /**
   * @return The template, <code>null</code> if none is chosen.
   */
  EditorTemplate getSelectedTemplate();

  /**
   * @return The name of the project file, with or without the <code>.xpr</code> extension.
   */
  String getProjectName();

  /**
   * @return The folder of the project.
   */
  String getProjectDirectory();

  /**
   * @return The path of the project file inside the template, '/' separated, or <code>null</code>
   * if the template has none.
   */
  String getTemplateFilePath();
}
