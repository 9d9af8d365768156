package ro.dalvetec.ui.treeinfo;

/**
 * Told when the image shown for a tree node changed, so the tree paints the node again.
 */
public interface ImageChangeDispatcher {

  /**
   * @param node The node whose image changed.
   */
  void imageChanged(Object node);
}
