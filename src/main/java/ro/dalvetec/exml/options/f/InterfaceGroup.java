/*
 * Declares the Interface group of options pages and keeps the change handler given at
 * construction, which other code reaches through getChangeHandler.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Interface".
 */
public class InterfaceGroup extends OptionsTreeNode {
  /**
   * Told when the pages change options other pages show.
   */
  private final OptionsChangeHandler changeHandler;

  /**
   * Constructor.
   *
   * @param changeHandler Told when the pages change options other pages show.
   */
  public InterfaceGroup(OptionsChangeHandler changeHandler) {
    super(translator.getString("Interface"), "key.interface.option.pane");
    // There is no null check, so a null handler is stored and later returned by getChangeHandler
    // as it is.
    this.changeHandler = changeHandler;
  }

  /**
   * @return Told when the pages change options other pages show.
   */
  public OptionsChangeHandler getChangeHandler() {
    return changeHandler;
  }
}
