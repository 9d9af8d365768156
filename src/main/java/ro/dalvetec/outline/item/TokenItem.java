/*
 * Stores one outline entry: a kind code, a name, a text range from a start offset to an exclusive
 * end, the 0-based line and column of its start, its ordered children and an optional paired item.
 * Parents are linked only through addChild, which is how TokenTreeModel builds the tree top-down;
 * the paired item is set separately and is not linked back to this item.
 */
package ro.dalvetec.outline.item;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.outline.ITokenItem;

/**
 * An item of the outline of a structured document: a kind, a name, the range of its text, its
 * children and the item paired with it (the value of a key).
 */
public class TokenItem implements ITokenItem {

  /** The kind. */
  private final int type;
  /** The name. */
  private final String name;
  /** The start offset. */
  private final int startOffset;
  /** The end offset (exclusive). */
  private int endOffset;
  /** The line of the start, 0-based. */
  private final int line;
  /** The column of the start, 0-based. */
  private final int column;
  /** The parent. */
  private TokenItem parent;
  /** The children. */
  private final List<TokenItem> children = new ArrayList<TokenItem>();
  /** The paired item. */
  private TokenItem matching;

  /**
   * Constructor.
   *
   * @param type The kind.
   * @param name The name.
   * @param startOffset The start offset.
   * @param endOffset The end offset (exclusive).
   * @param line The line of the start, 0-based.
   * @param column The column of the start, 0-based.
   */
  public TokenItem(int type, String name, int startOffset, int endOffset, int line, int column) {
    this.type = type;
    this.name = name;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.line = line;
    this.column = column;
  }

  @Override
  public int getLine() {
    return line;
  }

  @Override
  public int getColumn() {
    return column;
  }

  @Override
  public int getLength() {
    // The length follows from the exclusive end: an item from 5 to 9 is 4 characters long.
    return endOffset - startOffset;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ITokenItem getParent() {
    return parent;
  }

  @Override
  public ITokenItem getMatchingTokenItem() {
    return matching;
  }

  /**
   * @param matching The paired item.
   */
  public void setMatchingTokenItem(TokenItem matching) {
    this.matching = matching;
  }

  /**
   * @param child A child to add.
   */
  public void addChild(TokenItem child) {
    // Setting the parent here keeps getParent consistent with the children list; an item added to
    // two parents keeps only the last one as its parent.
    child.parent = this;
    children.add(child);
  }

  /**
   * @return The children.
   */
  public List<TokenItem> getChildren() {
    // Returns the live list, which TokenTreeModel uses for counts, indexes and the offset search.
    return children;
  }

  /**
   * @return The start offset.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end offset (exclusive).
   */
  public int getEndOffset() {
    return endOffset;
  }

  @Override
  public String toString() {
    return name;
  }
}
