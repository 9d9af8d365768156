/*
 * Creates panel buttons through one static method; every call returns a new IconAwareButton, so
 * callers never share a button.
 */
package ro.dalvetec.ui.application;

import javax.swing.JButton;

/**
 * Makes the buttons of the application's panels.
 */
public class ButtonFactory {

  /**
   * Private constructor.
   */
  private ButtonFactory() {
  }

  /**
   * @return A button that shows its icon on the themes that have icon buttons.
   */
  public static JButton createButton() {
    return new IconAwareButton();
  }
}
