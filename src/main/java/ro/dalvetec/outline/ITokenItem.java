package ro.dalvetec.outline;

/**
 * An item of the outline of a text document: a token with its kind, its name and its place.
 */
public interface ITokenItem {

  /**
   * @return The kind of the item (object, array, property...).
   */
  int getType();

  /**
   * @return The name shown for the item.
   */
  String getName();

  /**
   * @return The parent item, <code>null</code> for the root.
   */
  ITokenItem getParent();

  /**
   * @return The item paired with this one (the value of a key), <code>null</code> when none.
   */
  ITokenItem getMatchingTokenItem();
  /**
   * @return The line where the item starts, 0 for the first line.
   */
  int getLine();
  /**
   * @return The column where the item starts, 0 for the first column.
   */
  int getColumn();
  /**
   * @return The length of the text of the item.
   */
  int getLength();
}
