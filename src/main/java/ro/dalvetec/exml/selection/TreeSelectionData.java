/*
 * Carries a tree viewer's selection on the clipboard as Swing tree paths, with a flag saying
 * whether the nodes are to be copied or moved.
 */
package ro.dalvetec.exml.selection;

import javax.swing.tree.TreePath;

import ro.dalvetec.exml.dnd.TreePathTransferable;

/**
 * The selection of a tree viewer put on the clipboard, given by the paths of the same nodes in
 * the Swing tree model.
 */
public class TreeSelectionData extends TreePathTransferable {

  /**
   * @param paths The selected paths.
   * @param isCopy <code>true</code> to copy the nodes, <code>false</code> to move them.
   */
  public TreeSelectionData(TreePath[] paths, boolean isCopy) {
    super(paths, isCopy);
  }

  /**
   * Sets the transfer kind as the viewer's copy and cut commands give it.
   *
   * @param copy <code>true</code> from the copy command, <code>false</code> from the cut command.
   */
  public void setCut(boolean copy) {
    // The argument goes straight through, so true marks a copy and false a move, even though the
    // method is named for the cut command.
    setCopy(copy);
  }
}
