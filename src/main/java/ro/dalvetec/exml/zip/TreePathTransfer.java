package ro.dalvetec.exml.zip;

import javax.swing.tree.TreePath;

import ro.dalvetec.exml.dnd.TreePathTransferable;

/**
 * Drag and drop TreePathTransferable object.
 */
public class TreePathTransfer extends TreePathTransferable {

	/**
	 * Build the object to be dragged.
	 * 
	 * @param dragPaths
	 *            The dragged paths.
	 * @param isCopyAction
	 *            The drag action
	 */
	public TreePathTransfer(TreePath[] dragPaths, boolean isCopyAction) {
		// The copy flag later decides whether handleDrop copies or moves.
		super(dragPaths, isCopyAction);
	}

}
