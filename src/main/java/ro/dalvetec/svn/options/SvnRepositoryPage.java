/*
 * Defines the Repositories preferences page node, which keeps the change handler it is given so
 * the page can report option changes that other pages display.
 */
package ro.dalvetec.svn.options;

import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Repositories".
 */
public class SvnRepositoryPage extends OptionsTreeNode {
  /**
   * Told when the pages change options other pages show.
   */
  private final OptionsChangeHandler changeHandler;

  /**
   * Constructor.
   *
   * @param changeHandler Told when the pages change options other pages show.
   */
  public SvnRepositoryPage(OptionsChangeHandler changeHandler) {
    super(translator.getString("Repositories"), "key.svn.repositories.option.pane");
    // The handler is stored as given, with no null check, and is returned unchanged by
    // getChangeHandler.
    this.changeHandler = changeHandler;
  }

  /**
   * @return Told when the pages change options other pages show.
   */
  public OptionsChangeHandler getChangeHandler() {
    return changeHandler;
  }
}
