/*
 * Feeds a JFace tree viewer from a Swing TreeModel, reading children one by one by index. The top
 * level is either the model root alone or the root's children, depending on showRoot. Parents are
 * not tracked.
 */
package com.valtevik.editor.swtutil;

import javax.swing.tree.TreeModel;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives a tree viewer the nodes of a Swing tree model of files.
 */
public class FileTreeContentProvider implements ITreeContentProvider {

  /**
   * The model.
   */
  private final TreeModel model;

  /**
   * <code>true</code> to show the root of the model as the top node.
   */
  private final boolean showRoot;

  /**
   * @param model The model.
   * @param showRoot <code>true</code> to show the root of the model as the top node,
   *          <code>false</code> to show its children at the top.
   */
  public FileTreeContentProvider(TreeModel model, boolean showRoot) {
    this.model = model;
    this.showRoot = showRoot;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    Object root = model.getRoot();
    if (root == null) {
      return new Object[0];
    }
    // When showRoot is true the root is the only top element. Otherwise its children are the top
    // rows, and a null root gives an empty tree.
    return showRoot ? new Object[] {root} : getChildren(root);
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    int count = model.getChildCount(parentElement);
    Object[] children = new Object[count];
    // TreeModel offers no bulk access, so children are fetched by index from 0 to count - 1.
    for (int i = 0; i < count; i++) {
      children[i] = model.getChild(parentElement, i);
    }
    return children;
  }

  @Override
  public Object getParent(Object element) {
    // Always null, because a Swing TreeModel gives no way to look up a parent.
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // A node gets an expand arrow only when the model calls it a non-leaf and it has at least one
    // child.
    return !model.isLeaf(element) && model.getChildCount(element) > 0;
  }
}
