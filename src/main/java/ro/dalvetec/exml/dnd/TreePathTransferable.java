/*
 * Carries the tree paths of a clipboard or drag-and-drop transfer together with a copy-or-move
 * flag. The paths are fixed at construction, while subclasses may switch the flag later through
 * setCopy.
 */
package ro.dalvetec.exml.dnd;

import javax.swing.tree.TreePath;

/**
 * Tree nodes given to a transfer (clipboard or drag and drop): their paths and whether they are
 * copied or moved.
 */
public class TreePathTransferable {

  /**
   * The transferred paths.
   */
  private final TreePath[] paths;

  /**
   * <code>true</code> to copy the nodes, <code>false</code> to move them.
   */
  private boolean copy;

  /**
   * @param paths The transferred paths.
   * @param isCopy <code>true</code> to copy the nodes, <code>false</code> to move them.
   */
  public TreePathTransferable(TreePath[] paths, boolean isCopy) {
    // The array is kept as given, not copied, so changes the caller makes to it show through
    // getPaths.
    this.paths = paths;
    this.copy = isCopy;
  }

  /**
   * @return The transferred paths.
   */
  public TreePath[] getPaths() {
    return paths;
  }

  /**
   * @return <code>true</code> to copy the nodes, <code>false</code> to move them.
   */
  public boolean isCopy() {
    return copy;
  }

  /**
   * @param copy <code>true</code> to copy the nodes, <code>false</code> to move them.
   */
  protected void setCopy(boolean copy) {
    this.copy = copy;
  }
}
