package ro.dalvetec.template;

/**
 * A template shown in the template tree, which knows the folder holding it.
 */
public interface OwnedTemplate {

  /**
   * @return The node of the folder holding the template.
   */
  TemplateFolderNode getOwner();
}
