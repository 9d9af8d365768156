/*
 * Defines the Projects preferences page, with a translated title and the key
 * key.projects.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Projects".
 */
public class ProjectsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProjectsPage() {
    super(translator.getString("Projects"), "key.projects.option.pane");
  }
}
