package ro.dalvetec.exml.layout;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ro.dalvetec.exml.ViewAction;
import ro.dalvetec.exml.layout.ViewTreeModel.ViewNode;
import ro.dalvetec.ui.application.ApplicationTree;
import ro.dalvetec.ui.application.ApplicationTreeCellRenderer;

/**
 * Tree component for views.
 */
public class ViewTree
		extends ApplicationTree {

	public ViewTree() {
		// The root is a bare container, so groups and ungrouped views show at the top level.
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new ViewCellRenderer());
	}

	/**
	 * Selects a path in this tree and scroll to it. If it cannot be selected,
	 * then select the first view node.
	 *
	 * @param path The expected path, which <em>must</em> be composed of tree nodes.
	 *
	 * @return The selected path or <code>null</code>.
	 */
	TreePath selectPath(TreePath path) {
		if (path == null) {
			return selectFirstView();
		}

		Object last = path.getLastPathComponent();
		if (!(last instanceof ViewNode)) {
			return selectFirstView();
		}

		// The search matches the node by identity. A path from an earlier model, whose nodes were
		// rebuilt, is not found, and the first view is selected instead.
		TreePath p = findViewPath(new TreePath(getModel().getRoot()), getModel().getRoot(), (ViewNode) last);
		if (p != null) {
			setSelectionPath(p);
			scrollPathToVisible(p);
			return p;
		}
		return selectFirstView();
	}

	/**
	 * Selects the first view node in this tree.
	 * 
	 * <strong>Note</strong> that it looks for the <em>first</em> view
	 * node, as it is displayed in the tree, and not the first child.
	 *
	 * @return The selection path or <code>null</code>.
	 */
	TreePath selectFirstView() {
		return findFirstViewPath(new TreePath(getModel().getRoot()), getModel().getRoot());
	}

	/**
	 * Depth-first in child order, which is display order. Selects and scrolls as a side effect,
	 * and returns null when the tree holds no view.
	 */
	private TreePath findFirstViewPath(TreePath path, Object node) {
		if (node instanceof ViewNode) {
			setSelectionPath(path);
			scrollPathToVisible(path);
			return path;
		}

		int childCount = getModel().getChildCount(node);
		for (int i = 0; i < childCount; i++) {
			Object child = getModel().getChild(node, i);
			TreePath childPath = findFirstViewPath(path.pathByAddingChild(child), child);
			if (childPath != null) {
				return childPath;
			}
		}
		return null;
	}

	public TreePath findViewPath(TreePath path, Object node, ViewNode viewNode) {
		// Identity match, not equals.
		if (node == viewNode) {
			return path;
		}

		int childCount = getModel().getChildCount(node);
		for (int i = 0; i < childCount; i++) {
			Object child = getModel().getChild(node, i);
			TreePath found = findViewPath(path.pathByAddingChild(child), child, viewNode);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	//
	// Tree cell renderer
	//

	private static final class ViewCellRenderer
			extends ApplicationTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			setText(ViewTreeModel.getDisplayText(value));

			if (value instanceof ViewNode) {
				ViewAction view = ((ViewNode) value).getView();
				setIcon(view.getIcon());
			} else {
				// Group nodes always show the open-folder icon, whatever their expanded state.
				setIcon(getDefaultOpenIcon());
			}
			return this;
		}
	}

}
