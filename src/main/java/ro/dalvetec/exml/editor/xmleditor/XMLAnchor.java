/*
 * Mutable position made of a node's index path plus an offset inside that node, so a place can be
 * found again after text before it moves. Both parts are set after construction; a new anchor has
 * no path and offset 0.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.outline.TokenIndexPath;

/**
 * A place in an XML (or JSON) document that survives edits: the index path of the node it is
 * in, with the offset inside that node.
 */
public class XMLAnchor {

  /**
   * The index path of the node, <code>null</code> if not set.
   */
  private TokenIndexPath indexPath;

  /**
   * The offset inside the node.
   */
  private int relativeOffset;

  /**
   * @return The index path of the node, <code>null</code> if not set.
   */
  public TokenIndexPath getIndexPath() {
    return indexPath;
  }

  /**
   * @param indexPath The index path of the node.
   */
  public void setIndexPath(TokenIndexPath indexPath) {
    this.indexPath = indexPath;
  }

  /**
   * @return The offset inside the node.
   */
  public int getRelativeOffset() {
    return relativeOffset;
  }

  /**
   * @param relativeOffset The offset inside the node.
   */
  public void setRelativeOffset(int relativeOffset) {
    this.relativeOffset = relativeOffset;
  }

  @Override
  public String toString() {
    // An anchor with no path at offset 5 prints "+5"; with a path, the path's XPath text comes
    // before the plus sign.
    return (indexPath != null ? indexPath.getXPathRepresentation(false) : "") + "+" + relativeOffset;
  }
}
