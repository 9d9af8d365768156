package ro.dalvetec.ui.tree.state;

/**
 * The saved expansion state of a tree (or of a subtree), to be applied back to the tree later.
 */
public interface TreeExpansionState {
}
