/*
 * Immutable holder of one display flag for the preferences tree, set in the constructor and read
 * through isRootVisible.
 */
package ro.dalvetec.options;

/**
 * How the preferences tree is shown.
 */
public class TreeSettings {
  /**
   * <code>true</code> to show the root node.
   */
  private final boolean rootVisible;

  /**
   * Constructor.
   *
   * @param rootVisible <code>true</code> to show the root node.
   */
  public TreeSettings(boolean rootVisible) {
    this.rootVisible = rootVisible;
  }

  /**
   * @return <code>true</code> to show the root node.
   */
  public boolean isRootVisible() {
    return rootVisible;
  }
}
