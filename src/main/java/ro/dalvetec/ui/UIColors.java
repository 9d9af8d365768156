/*
 * Reads two tooltip colors from the current look and feel once, when the class loads. When the
 * look and feel has no value for a key, the given default color is used instead. Because the
 * fields are static final, a later look and feel change does not update them.
 */
package ro.dalvetec.ui;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colors shared by the components of the interface, taken from the look and feel when it has
 * them.
 */
public final class UIColors {

  /** The background of tooltips. */
  public static final Color TOOLTIP_BACKGROUND = color("ToolTip.background", new Color(255, 255, 225));

  /** The border of tooltips. */
  public static final Color TOOLTIP_BORDER = color("ToolTip.borderColor", new Color(118, 118, 118));

  private UIColors() {
  }

  /**
   * For example, with no "ToolTip.borderColor" key, TOOLTIP_BORDER is the fallback Color passed
   * in.
   */
  private static Color color(String key, Color fallback) {
    Color c = UIManager.getColor(key);
    // new Color(c.getRGB()) makes a plain Color with the same RGB and alpha, instead of keeping
    // whatever Color subclass the look and feel returned.
    return c != null ? new Color(c.getRGB()) : fallback;
  }
}
