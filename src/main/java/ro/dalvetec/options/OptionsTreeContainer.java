package ro.dalvetec.options;

/**
 * An option page or group holding other pages in the preferences tree.
 */
public interface OptionsTreeContainer extends OptionPane {
  /**
   * @param child The page added at the end.
   */
  void addChild(OptionPane child);

  /**
   * @param index An index.
   * @return The child at the index.
   */
  OptionPane getChildAt(int index);

  /**
   * @return The number of children.
   */
  int getChildCount();

  /**
   * @param child A child.
   * @return Its index, -1 when it is not a child.
   */
  int getIndexOfChild(Object child);
}
