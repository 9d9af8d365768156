package ro.dalvetec.ui.application;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorScheme;

/**
 * The UI delegate of the themed combo box.
 *
 */
public class ThemedComboBoxUI extends BasicComboBoxUI {
  
  /**
   * Function for creating UI delegate.
   * 
   * @param c The component.
   * 
   * @return The UI delegate.
   */
  public static ComponentUI createUI(JComponent c) {
      // A new delegate for each component, as the Swing createUI contract expects.
      return new ThemedComboBoxUI();
  }

  /**
   * Create arrow button. A themed one is created when a color scheme is available.
   * 
   * @return The new arrow button.
   */
  protected JButton createArrowButton() {
    final ColorScheme colorScheme = AppearanceDetector.getColorScheme();

    // Without a color scheme the basic arrow button is used.
    if (colorScheme != null) {
      // a color scheme is available
      JButton button = 
          new ThemedArrowButton(SwingConstants.SOUTH, colorScheme, true);
      // Keeps the name that BasicComboBoxUI gives its own arrow button, so lookups by that name
      // still find it.
      button.setName("ComboBox.arrowButton");
      return button;
    } else {
      return super.createArrowButton();
    }
  }
  
}
