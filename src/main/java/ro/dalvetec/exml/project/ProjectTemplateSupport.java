package ro.dalvetec.exml.project;

/**
 * The base of the classes that create projects from project templates.
 */
public abstract class ProjectTemplateSupport {

  /**
   * The extension of the project files.
   */
  public static final String PROJECT_FILE_EXTENSION = "xpr";
}
