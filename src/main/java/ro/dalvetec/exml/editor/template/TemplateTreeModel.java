/*
 * Exposes the built-in template categories as a Swing tree. The root is a category built from
 * BuiltInTemplateManager's categories for the current mode. Each category's children are its
 * subcategories followed by its templates, and templates are the only leaves. rebuildRoot replaces
 * the whole root and fires a structure change. It runs from the constructor, from setMode when the
 * mode differs, and from callers that pass a filter.
 */
package ro.dalvetec.exml.editor.template;

import javax.swing.tree.TreePath;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.template.AbstractTemplate;
import ro.dalvetec.template.BuiltInTemplateManager;
import ro.dalvetec.template.TemplateCategory;
import ro.dalvetec.template.TemplateConsumer;
import ro.dalvetec.ui.tree.AbstractTreeModel;

/**
 * Template tree model.
 */
public class TemplateTreeModel extends AbstractTreeModel {

  /**
   * rebuildRoot replaces this root as a whole; the code here never edits it in place.
   */
  private TemplateCategory root;
  
  /**
   * The mode is passed to collectCategories, so it decides which categories the root holds.
   */
  private int mode;
  
  /**
   * Constructor.
   *
   * @param mode Mode.
   */
  public TemplateTreeModel(int mode) {
    this.mode = mode;
    rebuildRoot(null);
  }

  @Override
  public Object getChild(Object parent, int index) {
    Object toReturn = null;
    if (parent instanceof TemplateCategory) {
      int groupCount = ((TemplateCategory) parent).getSubcategories().size();
      // Indexes below the subcategory count pick subcategories; the rest are shifted down to
      // template indexes. For example, with 2 subcategories and 3 templates, index 1 is
      // subcategory 1, index 4 is template 2, and index 5 returns null.
      if (groupCount > index) {
        toReturn = ((TemplateCategory) parent).getSubcategories().get(index);
      } else {
        int templateIndex = index - groupCount;
        if (templateIndex < ((TemplateCategory) parent).getTemplates().size()) {
          toReturn = ((TemplateCategory) parent).getTemplates().get(templateIndex);
        }
      }
    }
    return toReturn;
  }

  @Override
  public int getChildCount(Object parent) {
    int toReturn = 0;
    if (parent instanceof TemplateCategory) {
      toReturn = ((TemplateCategory) parent).getSubcategories().size()
          + ((TemplateCategory) parent).getTemplates().size();
    }
    return toReturn;
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // Returns -1 when the parent is not a category or the child is neither a category nor a
    // template. A template's position is offset by the number of subcategories, matching getChild.
    int toReturn = -1;
    if (parent instanceof TemplateCategory) {
      if (child instanceof TemplateCategory) {
        toReturn = ((TemplateCategory) parent).getSubcategories().indexOf(child);
      } else if (child instanceof EditorTemplate) {
        toReturn = ((TemplateCategory) parent).getSubcategories().size()
            + ((TemplateCategory) parent).getEditorTemplates().indexOf(child);
      }
    }
    return toReturn;
  }

  @Override
  public Object getRoot() {
    return root;
  }

  @Override
  public boolean isLeaf(Object node) {
    // Only templates are leaves, so an empty category still shows as an expandable folder.
    return node instanceof EditorTemplate;
  }

  /**
   * Edits from the tree are ignored; the model changes only through rebuildRoot.
   */
  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }
  
  /**
   * Rebuild the model root.
   * 
   * @param filter Template filter.
   */
  public void rebuildRoot(TemplateConsumer<AbstractTemplate> filter) {
    TemplateCategory.TemplateTreeBuilder rootBuilder = new TemplateCategory.TemplateTreeBuilder()
        .id("root")
        .subcategories(BuiltInTemplateManager.getInstance().collectCategories(mode, filter))
        .expanded(false);

    // The new root has id "root" and starts collapsed.
    root = rootBuilder.build();
    
    fireStructureChanged();
  }
  
  /**
   * Set the mode.
   * 
   * @param mode Mode.
   */
  public void setMode(int mode) {
    // Mark for full update.
    if (mode != this.mode) {
      this.mode = mode;
      rebuildRoot(null);
      fireStructureChanged();
    }
  }
}
