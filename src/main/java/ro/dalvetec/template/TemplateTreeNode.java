package ro.dalvetec.template;

/**
 * A node of the template folder tree that knows the folder holding it.
 */
public interface TemplateTreeNode {

  /**
   * @return The node of the parent folder, <code>null</code> for a root folder.
   */
  TemplateFolderNode getParent();
}
