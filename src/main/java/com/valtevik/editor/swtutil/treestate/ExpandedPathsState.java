/*
 * Holds a snapshot of a tree viewer's expanded paths as a TreeExpansionState value, in a public
 * final field that is filled once by the constructor.
 */
package com.valtevik.editor.swtutil.treestate;

import org.eclipse.jface.viewers.TreePath;

import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * The expanded paths of a tree viewer.
 */
public class ExpandedPathsState implements TreeExpansionState {

  /**
   * The expanded paths, may be <code>null</code>.
   */
  public final TreePath[] expandedPaths;

  /**
   * @param expandedPaths The expanded paths, may be <code>null</code>.
   */
  public ExpandedPathsState(TreePath[] expandedPaths) {
    // The array is stored as given, so a null value or a later change to the array by the caller
    // is seen by readers of the field.
    this.expandedPaths = expandedPaths;
  }
}
