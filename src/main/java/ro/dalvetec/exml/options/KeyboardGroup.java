/*
 * Adds the Keyboard group node to the preferences tree and carries an options change handler,
 * which its pages reach through getChangeHandler.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Keyboard".
 */
public class KeyboardGroup extends OptionsTreeNode {
  /**
   * Told when the pages change options other pages show.
   */
  private final OptionsChangeHandler changeHandler;

  /**
   * Constructor.
   *
   * @param changeHandler Told when the pages change options other pages show.
   */
  public KeyboardGroup(OptionsChangeHandler changeHandler) {
    super(translator.getString("Keyboard"), "key.keyboard.option.pane.group");
    // Stored as given, possibly null; the group itself never calls it.
    this.changeHandler = changeHandler;
  }

  /**
   * @return Told when the pages change options other pages show.
   */
  public OptionsChangeHandler getChangeHandler() {
    return changeHandler;
  }
}
