/*
 * Adapts a FilteredTreeModel to a JFace tree viewer. The viewer input is ignored; the top rows are
 * the model root's children, so the root itself is never shown. Children and child counts come
 * from the model, and a parent is found only for TreeTableNode elements.
 */
package com.valtevik.editor.editors.xsl;

import org.eclipse.jface.viewers.ITreeContentProvider;

import ro.dalvetec.ui.treetable.model.FilteredTreeModel;
import ro.dalvetec.ui.treetable.model.TreeTableNode;

/**
 * Content of a tree table viewer: the nodes of a filtered tree table model, the root's children
 * at the top.
 */
public class TreeTableContentProvider implements ITreeContentProvider {

  /**
   * The model.
   */
  private final FilteredTreeModel model;

  /**
   * Constructor.
   *
   * @param model The filtered model.
   */
  public TreeTableContentProvider(FilteredTreeModel model) {
    this.model = model;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    // A model without a root gives an empty tree instead of failing.
    return model.getRoot() != null ? model.getChildren(model.getRoot()).toArray() : new Object[0];
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    return model.getChildren(parentElement).toArray();
  }

  @Override
  public Object getParent(Object element) {
    return element instanceof TreeTableNode ? ((TreeTableNode) element).getParent() : null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // The expand arrow depends on the model's child count, so it reflects the children that pass
    // the model's filter.
    return model.getChildCount(element) > 0;
  }
}
