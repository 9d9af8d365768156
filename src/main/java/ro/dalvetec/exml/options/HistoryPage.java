/*
 * Declares the History preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "History".
 */
public class HistoryPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public HistoryPage() {
    super(translator.getString("History"), "key.history.option.pane");
  }
}
