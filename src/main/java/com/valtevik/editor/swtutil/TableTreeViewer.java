/*
 * Builds a multi-column tree on top of a JFace tree viewer: the constructor hides the row lines,
 * and callers then append left-aligned columns with addColumn in the order they should appear.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A tree viewer with columns (a tree table).
 */
public class TableTreeViewer extends TreeViewer {

  /**
   * Constructor.
   *
   * @param parent The parent.
   * @param style The tree style.
   */
  public TableTreeViewer(Composite parent, int style) {
    super(parent, style);
    // Runs after the super constructor has created the tree widget, so lines stay hidden whatever
    // style bits the caller passed.
    getTree().setLinesVisible(false);
  }

  /**
   * Adds a column.
   *
   * @param title The title.
   * @param width The width in pixels.
   * @return The column.
   */
  public TreeColumn addColumn(String title, int width) {
    TreeColumn column = new TreeColumn(getTree(), SWT.LEFT);
    column.setText(title);
    column.setWidth(width);
    // The user cannot drag a column into a new position.
    column.setMoveable(false);
    return column;
  }
}
