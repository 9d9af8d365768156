/*
 * Filters the view tree by testing the find criteria against the name of each view or group node,
 * so matching works on the same text the tree displays.
 */
package ro.dalvetec.exml.layout;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ro.dalvetec.exml.layout.ViewTreeModel.GroupNode;
import ro.dalvetec.exml.layout.ViewTreeModel.ViewNode;
import ro.dalvetec.find.criteria.FindCriteria;
import ro.dalvetec.ui.tree.FilterTree;
import ro.dalvetec.ui.tree.TreePathMatcher;

class FindFilterTree
		extends FilterTree {

	FindFilterTree(TreeModel model) {
		super(model, new TreePathMatcher() {

			@Override
			public boolean matches(TreePath path, FindCriteria findCriteria) {
				boolean match = false;
				// Only view and group nodes can match; the root or any other node always yields
				// false here.
				Object last = path.getLastPathComponent();
				if (last instanceof ViewNode) {
					String name = ((ViewNode) last).getName();
					match = findCriteria.matches(name);
				} else if (last instanceof GroupNode) {
					String name = ((GroupNode) last).getName();
					match = findCriteria.matches(name);
				}
				return match;
			}
		}, true, true);
	}
}
