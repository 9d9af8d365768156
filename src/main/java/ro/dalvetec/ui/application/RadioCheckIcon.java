package ro.dalvetec.ui.application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * RadioCheck icon for JCheckBox and JRadioButton.
 *
 */
public final class RadioCheckIcon implements Icon, UIResource {

  /** The icon size. */
  private static final int ICON_SIZE = 13;

  /** <code>true</code> if the icon is a circle. */
  private final boolean round;

  /** The normal border color. */
  private final Color normalColor;

  /** The border color for selected state. */
  private final Color selectedColor;

  /** The background color for unselected items. */
  private final Color backgroundColor;

  /** The color of the check mark. */
  private final Color checkColor;

  /** The color for disabled checkbox. */
  private final Color disabledColor;

  /**
   * Constructor.
   *
   * @param round <code>true</code> if the icon to be painted is a circle.
   * @param normalColor The normal border color.
   * @param selectedColor The frame color used for selected items.
   * @param backColor The background color used for unselected items.
   * @param checkColor The color of the check mark drawn for selected items.
   * @param disabledColor The border/check color used for disabled items.
   */
  public RadioCheckIcon(boolean round, Color normalColor, Color selectedColor, Color backColor, Color checkColor,
      Color disabledColor) {
    this.round = round;
    this.normalColor = normalColor;
    this.selectedColor = selectedColor;
    this.backgroundColor = backColor;
    this.checkColor = checkColor;
    this.disabledColor = disabledColor;
  }

  /**
   * @see javax.swing.Icon#getIconWidth()
   */
  @Override
  public int getIconWidth() {
    return ICON_SIZE;
  }

  /**
   * @see javax.swing.Icon#getIconHeight()
   */
  @Override
  public int getIconHeight() {
    return ICON_SIZE;
  }

  /**
   * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // A component that is not a button paints as enabled, unselected and without hover.
    ButtonModel bm = c instanceof AbstractButton ? ((AbstractButton) c).getModel() : null;
    boolean enabled = bm == null || bm.isEnabled();
    boolean selected = bm != null && bm.isSelected();
    boolean hover = enabled && bm != null && bm.isRollover();

    // Hover lightens the normal border by 25%. A disabled icon always uses the disabled color, and
    // hover is never true while disabled.
    Color borderColor = enabled
        ? (hover ? lighten(this.normalColor, 0.25f)
            : this.normalColor)
        : this.disabledColor;

    // Outline calls paint one pixel wider than the size they are given, so 12 keeps the ring or
    // box inside the 13x13 icon area.
    int iconSize = ICON_SIZE - 1;
    // Works on a copy of the Graphics so the hints, stroke and color set below do not leak back to
    // the caller; the copy is disposed in the finally block.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

      if (round) {
        // Background
        g2.setColor(backgroundColor);
        g2.fillOval(x, y, iconSize, iconSize);

        // Circle border
        g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Selected and enabled shows the selected color. Hover shows the border already lightened
        // for hover. Otherwise the border is lightened a further 18%, which also applies to the
        // disabled color.
        Color ringColor = (selected && enabled)
            ? selectedColor
            : (hover ? borderColor
                : lighten(borderColor, 0.18f));
        g2.setColor(ringColor);
        g2.drawOval(x, y, iconSize, iconSize);

        // Center dot for selected state
        if (selected) {
          Color dotColor = enabled ? lighten(selectedColor, 0.20f) : disabledColor;
          g2.setColor(dotColor);
          int inset = 4;
          // A 4-pixel inset on each side leaves a 12 - 8 = 4 pixel dot centered in the ring.
          g2.fillOval(x + inset, y + inset, iconSize - inset * 2, iconSize - inset * 2);
        }
      } else {
        int radius = 3;

        // Background (selected color when selected and enabled)
        g2.setColor((selected && enabled) ? selectedColor : backgroundColor);
        // The box is filled with the selected color so the check mark, drawn later in checkColor,
        // stands out against it.
        g2.fillRoundRect(x, y, iconSize, iconSize, radius, radius);

        // Border
        g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Color rectColor = (selected && enabled)
            ? selectedColor
            : (hover ? borderColor
                : lighten(borderColor, 0.18f));
        g2.setColor(rectColor);
        g2.drawRoundRect(x, y, iconSize, iconSize, radius, radius);

        // Check mark for selected state
        if (selected) {
          g2.setColor(enabled ? checkColor : disabledColor);
          g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
          // Offsets from the icon origin: down from (3,7) to (5,9), then up to (10,3), all inside
          // the 12-pixel box.
          int[] xs = { x + 3, x + 5, x + 10 };
          int[] ys = { y + 7, y + 9, y + 3 };
          g2.drawPolyline(xs, ys, 3);
        }
      }
    } finally {
      g2.dispose();
    }
  }

  /**
   * Lightens a color by the given factor.
   *
   * @param color  Base color.
   * @param amount How much to lighten (0–1 range).
   * @return A lightened color.
   */
  private static Color lighten(Color color, float amount) {
    // Moves each channel toward 255 by the given fraction, for example red 100 at 0.25 gives 100 +
    // round(155 * 0.25) = 139. An amount outside 0 to 1 can push a channel outside 0 to 255, which
    // the Color constructor rejects. Alpha is kept unchanged.
    int r = color.getRed() + Math.round((255 - color.getRed()) * amount);
    int g = color.getGreen() + Math.round((255 - color.getGreen()) * amount);
    int b = color.getBlue() + Math.round((255 - color.getBlue()) * amount);
    return new Color(r, g, b, color.getAlpha());
  }
}
