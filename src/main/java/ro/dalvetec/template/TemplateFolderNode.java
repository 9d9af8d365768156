package ro.dalvetec.template;

import ro.dalvetec.find.filter.TemplateSearchFilter;

/**
 * Wrapper for the categories.
 *
 * <p>
 *   Currently used only to link a node to its parent. Use in filtering the templates.
 * </p>
 */
public class TemplateFolderNode implements TemplateTreeNode {
  /**
   * Parent category.
   */
  private TemplateFolderNode parent;

  /**
   * This node wraps a folder.
   */
  private TemplateCategory folder;

  /**
   * Primary constructor.
   *
   * @param parent Parent folder tree node.
   * @param folder The folder to link.
   */
  public TemplateFolderNode(TemplateFolderNode parent, TemplateCategory folder) {
    this.parent = parent;
    this.folder = folder;
  }

  /**
   * Fetch implementation of parent folder engine.
   * If this engine has no parent folder (it is a root folder), expect and handle null
   * values.
   *
   * @return The parent folder engine or null.
   */
  @Override
  public TemplateFolderNode getParent() {
    return this.parent;
  }

  /**
   * Fetch implementation of folder.
   *
   * @return Wrapped folder.
   */
  public TemplateCategory getFolder() {
    return this.folder;
  }

  /**
   * Do not compare parent nodes, just the references for folders.
   *
   * @param obj The object for test.
   * @return true if the folder are equal.
   */
  @Override
  public boolean equals(Object obj) {
    // Cast if needed.
    TemplateCategory folderToMatch = null;
    // Equal to another node, or directly to a TemplateCategory, when the wrapped folders are
    // equal. Parents are ignored, and any other object is compared against null.
    if (obj instanceof TemplateFolderNode) {
      folderToMatch = ((TemplateFolderNode) obj).getFolder();
    } else if (obj instanceof TemplateCategory) {
      folderToMatch = (TemplateCategory) obj;
    }
    // Requires a non-null wrapped folder.
    return this.folder.equals(folderToMatch);
  }

  /**
   * Tester if the wrapped folder matches the input filter.
   *
   * @param filter Given filter.
   * @return true if the wrapped folder matches the filter.
   */
  public boolean matchesFilter(TemplateSearchFilter filter) {
    if (filter == null) {
      return true;
    }

    boolean matchName = false;
    // Test against the current folder name.
    if (this.folder.isNameSearchable()) {
      matchName = filter.matches(this.folder.getName());
      // The filter is reset after the name test, before it is used again on the children.
      filter.reset();
    }

    // A folder whose name is not searchable matches only through its children.
    return matchName || !this.folder.findMatchingChildren(filter).isEmpty();
  }

  /**
   * Useful for displaying this object in the template tree.
   * <p>
   *   Return the folder name.
   * </p>
   */
  @Override
  public String toString() {
    return this.folder.toString();
  }
}
