/*
 * Contract for an outline tree over a SyntaxDocumentBase. Implementations supply the root, the
 * children of an item, the item at the caret, and lookups by position. Only getChild has a body,
 * and it is built on getChildren.
 */
package ro.dalvetec.outline;

import java.util.List;

import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * The outline tree of a text document, kept up to date while the document is edited.
 */
public interface LiveTreeModel {
  /**
   * @return The root item.
   */
  Object getRoot();

  /**
   * @param parent An item of the tree.
   * @return Its child items.
   */
  List getChildren(ITokenItem parent);

  /**
   * @param parent An item of the tree.
   * @param index The index of the child.
   * @return The child item at the index, <code>null</code> if there is none.
   */
  default Object getChild(Object parent, int index) {
    // A parent that is not an ITokenItem is treated as having no children, so the result is null.
    List children = parent instanceof ITokenItem ? getChildren((ITokenItem) parent) : null;
    // Negative or out-of-range indexes give null instead of throwing. With 3 children, index 3 or
    // -1 returns null, and index 2 returns the last child.
    return children != null && index >= 0 && index < children.size() ? children.get(index) : null;
  }

  /**
   * @return The item at the caret, may be <code>null</code>.
   */
  ITokenItem getCurrentItem();

  /**
   * @return The document the tree is built from.
   */
  SyntaxDocumentBase getSyntaxDocument();

  /**
   * @param line           A line, 1 for the first line.
   * @param column         A column, 1 for the first column.
   * @param withIndexes    <code>true</code> to count the items of lists.
   * @param withAttributes <code>true</code> to give attribute items too.
   * @return The deepest item at the position, may be <code>null</code>.
   */
  Object getNodeAt(int line, int column, boolean withIndexes, boolean withAttributes);

  /**
   * @param parent         An item.
   * @param child          One of its children.
   * @param sameNameOnly   <code>true</code> to count only the children with the name of the child.
   * @param oneBased       <code>true</code> for a position counted from 1.
   * @return The position of the child among the children of the parent.
   */
  int getChildPosition(Object parent, Object child, boolean sameNameOnly, boolean oneBased);
}
