package ro.dalvetec.ui.application;

import java.awt.Color;

/**
 * The color scheme used by components built to be used in application dialogs.
 *
 */
public interface ColorScheme {

  /**
   * Color used to fill the selection (the top of the gradient when there is a background color).
   * 
   * @param selected selection specifier for colors 
   * @return the color
   */
  public Color getFillColor(boolean selected);
  /**
   * Color used for background.
   * 
   * @param selected selection specifier for colors
   * @return the color
   */
  public Color getBackgroundColor(boolean selected);
  /**
  * Color used for selections.
  * 
  * @param selected selection specifier for colors (true when the component is active)
  * @return the color
  */
  public Color getSelectionColor(boolean selected);
  /**
   * Color used for borders.
   * 
   * @param selected selection specifier for colors (ex. if inside a selected element)
   * @return the color
   */
  public Color getBorderColor(boolean selected);
}
