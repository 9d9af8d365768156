/*
 * Makes icon-only toolbar buttons: flat, with no border or filled area, never focused and with a
 * 1-pixel margin.
 */
package ro.dalvetec.ui.application;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Makes the small icon buttons of tool bars.
 */
public final class ToolbarButtonFactory {

  private ToolbarButtonFactory() {
  }

  /**
   * @return A flat, non-focusable button meant to show only an icon.
   */
  public static JButton createToolbarButton() {
    // The button is created as an IconAwareButton but returned as a plain JButton.
    IconAwareButton button = new IconAwareButton();
    button.setFocusable(false);
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setMargin(new Insets(1, 1, 1, 1));
    return button;
  }
}
