package ro.dalvetec.ui.treeinfo.node;

/**
 * How a tree expands its nodes.
 */
public enum ExpandModes {
  /** The user expands the nodes one by one. */
  STANDARD
}
