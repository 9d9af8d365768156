/*
 * Gives option pages a second abstract base that, like OptionsPane, only hands the shown name and
 * page key to OptionsTreeNode.
 */
package ro.dalvetec.options;

/**
 * An option page written with the names initComponents, readPreferences and savePreferences.
 */
public abstract class OptionsPanel extends OptionsTreeNode {
  /**
   * Constructor.
   *
   * @param name The name shown in the tree.
   * @param key The key of the page.
   */
  protected OptionsPanel(String name, String key) {
    super(name, key);
  }
}
