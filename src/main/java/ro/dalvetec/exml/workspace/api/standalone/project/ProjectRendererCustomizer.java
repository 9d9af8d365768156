package ro.dalvetec.exml.workspace.api.standalone.project;

import java.net.URL;

import javax.swing.Icon;

/**
 * Changes how the resources show in the Project view.
 */
public interface ProjectRendererCustomizer {

  /**
   * @param resource A resource of the project.
   *
   * @return The icon to show, or <code>null</code> for the default one.
   */
  Icon customizeIcon(URL resource);

  /**
   * @param resource A resource of the project.
   *
   * @return The text to show, or <code>null</code> for the default one.
   */
  String customizeText(URL resource);
}
