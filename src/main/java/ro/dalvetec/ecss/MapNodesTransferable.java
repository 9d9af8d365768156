/*
 * Extends the Author clipboard content with the tree paths of the copied map nodes. A paste into
 * the tree can then use the paths, while other targets still get the inherited flavors.
 */
package ro.dalvetec.ecss;

import java.util.List;

import ro.dalvetec.ecss.component.AuthorClipboardObject;

/**
 * Nodes of a DITA map tree on the clipboard: the Author content of the nodes and the paths of
 * the nodes in the tree they were taken from.
 */
public class MapNodesTransferable extends AuthorTransferable {
  /**
   * The paths of the nodes in the tree, each an array of path objects.
   */
  private final List objectPaths;

  /**
   * @param content The content of the nodes.
   * @param objectPaths The paths of the nodes in the tree.
   */
  public MapNodesTransferable(AuthorClipboardObject content, List objectPaths) {
    // The path list is kept as it was given, neither copied nor checked.
    super(content);
    this.objectPaths = objectPaths;
  }

  /**
   * @return The paths of the nodes in the tree.
   */
  public List getObjectPaths() {
    return objectPaths;
  }
}
