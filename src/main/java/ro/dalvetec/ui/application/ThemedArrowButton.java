/*
 * Paints the arrow button itself instead of using BasicArrowButton's drawing. paint fills the
 * optional background from the scheme, picks the arrow colour from the enabled state, then fills a
 * triangle sized from the button's smaller side and pointing in its direction. Colours are read
 * from the scheme on every paint, so the button shows whatever the scheme returns at repaint time.
 * The button prefers 16 by 16, has no border and never takes focus.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;

/**
 * A flat arrow button in the colours of a colour scheme: a small filled triangle in the scheme
 * foreground on the scheme secondary background (no background when not filled).
 */
@SuppressWarnings("serial")
public class ThemedArrowButton extends BasicArrowButton {

  /**
   * The colour scheme.
   */
  private final ColorScheme colorScheme;

  /**
   * <code>true</code> to fill the background.
   */
  private final boolean paintBackground;

  /**
   * @param direction The direction of the arrow, one of the {@link SwingConstants} NORTH, SOUTH,
   * EAST, WEST.
   * @param colorScheme The colour scheme.
   * @param paintBackground <code>true</code> to fill the background.
   */
  public ThemedArrowButton(int direction, ColorScheme colorScheme, boolean paintBackground) {
    super(direction);
    this.colorScheme = colorScheme;
    this.paintBackground = paintBackground;
    setBorder(BorderFactory.createEmptyBorder());
    setFocusable(false);
    // Opaque only when the background is filled, so without it the parent shows around the arrow.
    setOpaque(paintBackground);
  }

  @Override
  public Dimension getPreferredSize() {
    // Fixed whatever the direction or the look and feel; a layout may still give another size, and
    // paint scales the arrow to the actual one.
    return new Dimension(16, 16);
  }

  @Override
  public void paint(Graphics g) {
    // Works on a copy of the context so the colour and the antialiasing hint do not leak to the
    // caller; the copy is disposed in finally.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      int w = getWidth();
      int h = getHeight();
      if (paintBackground && colorScheme.getSecondaryBackground() != null) {
        g2.setColor(ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()));
        g2.fillRect(0, 0, w, h);
      }
      Color arrow;
      // An enabled arrow falls back to the component foreground, and a disabled one to gray, when
      // the scheme gives no colour.
      if (isEnabled()) {
        arrow = colorScheme.getForeground() != null
            ? ColorConverter.toAwtColor(colorScheme.getForeground()) : getForeground();
      } else {
        arrow = colorScheme.getDisabledForeground() != null
            ? ColorConverter.toAwtColor(colorScheme.getDisabledForeground()) : Color.gray;
      }
      g2.setColor(arrow);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Half-width of the arrow: a quarter of the smaller side, at least 4. For 16 by 16, size is
      // 4 and the centre is (8, 8), so a north arrow has base corners (4, 10) and (12, 10) and tip
      // (8, 6), 8 wide and 4 high.
      int size = Math.max(4, Math.min(w, h) / 4);
      int cx = w / 2;
      int cy = h / 2;
      Polygon triangle = new Polygon();
      switch (getDirection()) {
        case SwingConstants.NORTH:
          triangle.addPoint(cx - size, cy + size / 2);
          triangle.addPoint(cx + size, cy + size / 2);
          triangle.addPoint(cx, cy - size / 2);
          break;
        case SwingConstants.EAST:
          triangle.addPoint(cx - size / 2, cy - size);
          triangle.addPoint(cx - size / 2, cy + size);
          triangle.addPoint(cx + size / 2, cy);
          break;
        case SwingConstants.WEST:
          triangle.addPoint(cx + size / 2, cy - size);
          triangle.addPoint(cx + size / 2, cy + size);
          triangle.addPoint(cx - size / 2, cy);
          break;
        // SOUTH and any other direction value draw a downward arrow.
        default:
          triangle.addPoint(cx - size, cy - size / 2);
          triangle.addPoint(cx + size, cy - size / 2);
          triangle.addPoint(cx, cy + size / 2);
      }
      g2.fillPolygon(triangle);
    } finally {
      g2.dispose();
    }
  }
}
