/*
 * Declares the Global options tree node and carries one flag, fixed at construction, that code
 * holding the page reads through isStandalone.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Global".
 */
public class GlobalOptionPane extends OptionsTreeNode {
  /**
   * <code>true</code> when the page is shown in the main application.
   */
  private final boolean standalone;

  /**
   * Constructor.
   *
   * @param standalone <code>true</code> when the page is shown in the main application.
   */
  public GlobalOptionPane(boolean standalone) {
    super(translator.getString("Global"), "key.global.option.pane");
    // The flag is final, so a page built with one value cannot be switched later; a new node must
    // be built instead.
    this.standalone = standalone;
  }

  /**
   * @return <code>true</code> when the page is shown in the main application.
   */
  public boolean isStandalone() {
    return standalone;
  }
}
