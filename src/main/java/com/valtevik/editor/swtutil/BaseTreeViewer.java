/*
 * An abstract base for tree viewers that look up items by element hash. Subclasses supply
 * refreshSelection, which reloads the selected nodes, and clearArchive, which empties the viewer.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The base of the plugin's tree viewers whose nodes change outside the viewer: they refresh
 * the selected nodes on demand and can be emptied.
 */
public abstract class BaseTreeViewer extends TreeViewer {

  /**
   * @param parent The parent composite.
   * @param style The SWT style of the tree.
   */
  public BaseTreeViewer(Composite parent, int style) {
    super(parent, style);
    // JFace requires hash lookup to be turned on before any input is set, so it is done here in
    // the constructor. Elements are then matched by equals and hashCode.
    setUseHashlookup(true);
  }

  /**
   * Reloads the selected nodes from their model.
   */
  public abstract void refreshSelection();

  /**
   * Empties the viewer and releases what it shows.
   */
  public abstract void clearArchive();
}
