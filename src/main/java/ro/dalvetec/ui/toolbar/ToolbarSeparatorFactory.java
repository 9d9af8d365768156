/*
 * Static factory, never instantiated, that returns a new standard JToolBar.Separator on each call,
 * so no separator is shared between toolbars.
 */
package ro.dalvetec.ui.toolbar;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Creates the separators of the toolbars.
 */
public class ToolbarSeparatorFactory {
  private ToolbarSeparatorFactory() {
  }

  /**
   * @return A new toolbar separator.
   */
  public static JComponent createSeparator() {
    return new JToolBar.Separator();
  }
}
