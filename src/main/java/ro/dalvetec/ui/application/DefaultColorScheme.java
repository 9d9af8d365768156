/*
 * Answers every ColorScheme query from fixed colour constants. A true argument picks the ACTIVE_
 * constant and false picks the INACTIVE_ one. Only the background depends on the platform, which
 * is checked through PlatformDetector on each call, and the inner border ignores the argument.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * The selection colours of the Windows explorer: a light blue box with a darker blue outline, grey
 * when the component is not active. On Windows 8 or later the box is flat; before it the fill is a
 * vertical gradient from the fill colour to the background colour.
 */
public class DefaultColorScheme implements ColorScheme {

  /**
   * Fill (or gradient top) of the active selection.
   */
  private static final Color ACTIVE_FILL = new Color(204, 232, 255);

  /**
   * Fill (or gradient top) of the inactive selection.
   */
  private static final Color INACTIVE_FILL = new Color(217, 217, 217);

  /**
   * Gradient bottom of the active selection, before Windows 8.
   */
  private static final Color ACTIVE_GRADIENT_END = new Color(193, 219, 252);

  /**
   * Gradient bottom of the inactive selection, before Windows 8.
   */
  private static final Color INACTIVE_GRADIENT_END = new Color(235, 235, 235);

  /**
   * Outline of the active selection.
   */
  private static final Color ACTIVE_OUTLINE = new Color(153, 209, 255);

  /**
   * Outline of the inactive selection.
   */
  private static final Color INACTIVE_OUTLINE = new Color(190, 190, 190);

  /**
   * Inner border of the selection, before Windows 8.
   */
  private static final Color INNER_BORDER = new Color(235, 244, 253);

  @Override
  public Color getFillColor(boolean selected) {
    // Example: true gives the fill 204, 232, 255 and false gives the grey 217, 217, 217.
    return selected ? ACTIVE_FILL : INACTIVE_FILL;
  }

  @Override
  public Color getBackgroundColor(boolean selected) {
    // A null return, instead of a colour, is what marks the flat box, so callers of
    // getBackgroundColor must accept null.
    if (PlatformDetector.isWin8OrLater()) {
      // Flat fill.
      return null;
    }
    return selected ? ACTIVE_GRADIENT_END : INACTIVE_GRADIENT_END;
  }

  @Override
  public Color getSelectionColor(boolean selected) {
    return selected ? ACTIVE_OUTLINE : INACTIVE_OUTLINE;
  }

  @Override
  public Color getBorderColor(boolean selected) {
    // The same inner border colour serves both states, so the argument is never read.
    return INNER_BORDER;
  }
}
