/*
 * Holds a two-level tree for the view catalog: the root's children are group nodes and top-level
 * view nodes, and each group holds view nodes. Callers fill it through addGroup and addLeaf. The
 * TreeModel methods then dispatch on node type, so only RootNode and GroupNode have children and
 * only ViewNode is a leaf.
 */
package ro.dalvetec.exml.layout;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.ViewAction;
import ro.dalvetec.ui.tree.AbstractTreeModel;

/**
 * Simple tree model for views.
 */
class ViewTreeModel
		extends AbstractTreeModel {

	private final RootNode root;

	ViewTreeModel() {
		root = new RootNode();
	}

	void addGroup(String groupName, List<ViewAction> views) {
		// A null or empty list adds nothing, so no group node without children reaches the tree.
		if (views == null || views.isEmpty()) {
			return;
		}

		GroupNode group = new GroupNode(groupName);
		for (ViewAction view : views) {
			group.addChild(new ViewNode(view));
		}
		root.addChild(group);
	}

	void addLeaf(ViewAction view) {
		root.addChild(new ViewNode(view));
	}

	static String getDisplayText(Object treeObj) {
		if (treeObj instanceof GroupNode) {
			return ((GroupNode) treeObj).getName();
		}
		if (treeObj instanceof ViewNode) {
			return ((ViewNode) treeObj).getName();
		}
		// The root and any other object get empty text.
		return "";
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof RootNode) {
			return ((RootNode) parent).getChildren().get(index);
		}
		if (parent instanceof GroupNode) {
			return ((GroupNode) parent).getChildren().get(index);
		}
		// View nodes and unknown objects have no children.
		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof RootNode) {
			return ((RootNode) parent).getChildren().size();
		}
		if (parent instanceof GroupNode) {
			return ((GroupNode) parent).getChildren().size();
		}
		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only view nodes are leaves, so every group node shows as expandable.
		return node instanceof ViewNode;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof RootNode) {
			return ((RootNode) parent).getChildren().indexOf(child);
		}
		if (parent instanceof GroupNode) {
			return ((GroupNode) parent).getChildren().indexOf(child);
		}
		// Returns -1 when the child is not under this parent, as the TreeModel contract expects.
		return -1;
	}

	//
	// Tree node wrappers
	//

	static final class RootNode {

		private final List<Object> children;

		private RootNode() {
			children = new ArrayList<>();
		}

		void addChild(Object child) {
			children.add(child);
		}

		List<Object> getChildren() {
			return children;
		}
	}

	static final class GroupNode {

		private final String name;
		private final List<Object> children;

		GroupNode(String name) {
			this.name = name;
			children = new ArrayList<>();
		}

		String getName() {
			return name;
		}

		void addChild(Object child) {
			children.add(child);
		}

		List<Object> getChildren() {
			return children;
		}
	}

	static final class ViewNode {

		private final ViewAction view;

		ViewNode(ViewAction view) {
			this.view = view;
		}

		ViewAction getView() {
			return view;
		}

		/**
		 * Reads the action's current name on each call, so a later rename of the action, such as
		 * the install label set by ViewCatalog, shows in the tree.
		 */
		String getName() {
			return view.getName();
		}
	}
}
