/*
 * Paints a border made only of a left and a right line, leaving the top and bottom open, and
 * reserves fixed insets around the content.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a selected segment of a segmented button: a vertical line on each side, in
 * the border color of the theme.
 */
public class SegmentedButtonBorder extends AbstractBorder {

  private static final long serialVersionUID = 1L;

  /**
   * The color of the lines.
   */
  private final Color color;

  /**
   * @param color The color of the lines.
   */
  public SegmentedButtonBorder(Color color) {
    this.color = color;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Color old = g.getColor();
    g.setColor(color);
    // drawLine includes both end points, so the last pixel is at height - 1. For a width of 40 at
    // x 0, the right line is drawn at x 39.
    g.drawLine(x, y, x, y + height - 1);
    g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    // The previous color is restored so that painting after the border is not affected.
    g.setColor(old);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return new Insets(2, 6, 2, 6);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    // Fills the given object instead of making a new one, with the same values as the other
    // overload: 2 pixels top and bottom, 6 pixels left and right.
    insets.set(2, 6, 2, 6);
    return insets;
  }
}
