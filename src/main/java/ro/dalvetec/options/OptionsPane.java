/*
 * Gives option pages an abstract base that only hands the shown name and page key to
 * OptionsTreeNode.
 */
package ro.dalvetec.options;

/**
 * An option page written with the names layoutComponents, loadOptions and saveOptions.
 */
public abstract class OptionsPane extends OptionsTreeNode {
  /**
   * Constructor.
   *
   * @param name The name shown in the tree.
   * @param key The key of the page.
   */
  protected OptionsPane(String name, String key) {
    super(name, key);
  }
}
