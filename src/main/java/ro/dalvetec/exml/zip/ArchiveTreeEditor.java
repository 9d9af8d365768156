package ro.dalvetec.exml.zip;

import java.io.File;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import ro.dalvetec.ui.TreeNodeEditor;

/**
 * The zip file tree cell editor used to rename a folder in the zip archive.
 * 
 */
public class ArchiveTreeEditor extends TreeNodeEditor {

	/**
	 * @param tree the archive tree
	 * @param renderer the tree renderer
	 */
	public ArchiveTreeEditor(ArchiveTreeView tree, ZipFileTreeRenderer renderer) {
		super(tree, renderer);
	}

	/**
	 * @see ro.dalvetec.ui.TreeNodeEditor#getEditableText(java.lang.Object)
	 */
	@Override
	public String getEditableText(Object object) {
		String editableText = null;
		if (renderer != null) {
			// The text the renderer shows for the node is what the user edits.
			ZipTreeNode zipNode = ((ZipFileTreeRenderer)renderer).getTreeNode(object, tree);
			editableText = zipNode.text;
		} else {
			editableText = object != null ? object.toString() : null;
		}
		return editableText;
	}

	/**
	 * @see ro.dalvetec.ui.TreeNodeEditor#getEditingIcon(java.lang.Object,
	 *      boolean)
	 */
	@Override
	public Icon getEditingIcon(Object value, boolean isSelected) {
		Icon icon = null;
		if (renderer != null) {
			icon = ((ZipFileTreeRenderer)renderer).getNodeIcon(tree, value, isSelected);
		}
		return icon;
	}

	/**
	 * @see ro.dalvetec.ui.TreeNodeEditor#isEditableValue(java.lang.Object)
	 */
	@Override
	public boolean isEditableValue(Object value) {
		boolean editable = false;
		// Allow the user to edit a FOLDER name only.
		if (value instanceof TFile) {
			TFile node = (TFile) value;
			// Inside an archive only folders can be renamed, never leaves or nested archives. For
			// a plain File, only directories can be renamed.
			editable = !((ArchiveTreeModel)tree.getModel()).isLeaf(node) && !((ArchiveTreeModel)tree.getModel()).isCachedArchive(node); 
		} else if (value instanceof File){
		  File fileValue = (File)value;
      editable = fileValue.isDirectory(); 
		}
		return editable;
	}

	/**
	 * Determines if the object that this component is being used as a renderer
	 * for is editable.
	 * 
	 * @param anEvent
	 *            The EventObject that is being tested to see if editing should
	 *            begin.
	 * @return Returns true if editing should begin and false otherwise.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		boolean selectable = false;
		if ((tree != null) && (tree.getModel() instanceof ArchiveTreeModel)) {
			TreePath path = tree.getSelectionPath();
			// Allow the editing if it is not root.
			if (path != null && path.getPathCount() > 1) {
				selectable = super.isCellEditable(anEvent);
			}
		}
		return selectable;
	}

	@Override
	protected File getEditedFile(Object value) {
		// No backing file is reported for the edited value.
		return null;
	}
}
