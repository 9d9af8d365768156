package ro.dalvetec.outline.tree;

import ro.dalvetec.outline.ITokenItem;

/**
 * A node of the live outline tree of a document: an outline item with the text of its value.
 * For JSON, type 11 is an object, 13 an array and 15 a property; the value of an object or
 * array node that opens a block is "{" or "[".
 */
public interface LiveTreeNode extends ITokenItem {

  /**
   * @return The text of the value of the node, may be <code>null</code>.
   */
  String getValue();
}
