/*
 * Draws the view's shapes and text on an AWT Graphics2D context. It keeps separate fill and draw
 * colors, white and black at first, and sets the matching one on the context before every shape or
 * string, since the context holds only one current color. Antialiasing and font metrics pass
 * straight through to the context.
 */
package ro.dalvetec.exml.view.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * The view graphics over an AWT graphics context.
 */
public class AwtGraphics implements Graphics {

  private final Graphics2D g;
  private java.awt.Color fill = java.awt.Color.WHITE;
  private java.awt.Color draw = java.awt.Color.BLACK;

  /**
   * @param g The AWT graphics context.
   */
  public AwtGraphics(Graphics2D g) {
    this.g = g;
  }

  /**
   * The color is copied component by component, so its alpha is kept.
   */
  private static java.awt.Color awt(Color c) {
    return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
  }

  @Override
  public void setFillColor(Color color) {
    fill = awt(color);
  }

  @Override
  public void setDrawColor(Color color) {
    draw = awt(color);
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    // The color is set before each call because fills and draws share the context's single color;
    // without this, a fill made after a draw would use the draw color.
    g.setColor(fill);
    g.fillRect(x, y, width, height);
  }

  @Override
  public void drawRect(int x, int y, int width, int height) {
    g.setColor(draw);
    g.drawRect(x, y, width, height);
  }

  @Override
  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    g.setColor(fill);
    g.fillPolygon(xPoints, yPoints, nPoints);
  }

  @Override
  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    g.setColor(draw);
    g.drawPolygon(xPoints, yPoints, nPoints);
  }

  @Override
  public void drawString(String text, int x, int y) {
    g.setColor(draw);
    g.drawString(text, x, y);
  }

  @Override
  public Object getAntialiasing() {
    return g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
  }

  @Override
  public void setAntialiasing(Object antialiasing) {
    // getAntialiasing returns null when no hint is set. Passing that null back is ignored, which
    // leaves the current hint in place.
    if (antialiasing != null) {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
    }
  }

  @Override
  public void activateAntialiasing() {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  /**
   * @return The measures of the current font of the context.
   */
  public FontMetrics getFontMetrics() {
    return fontMetrics(g.getFontMetrics());
  }

  /**
   * @param fm AWT font metrics.
   * @return The same measures as view font metrics.
   */
  public static FontMetrics fontMetrics(final java.awt.FontMetrics fm) {
    // Each call is forwarded to the AWT metrics, so the measures are those of the font the metrics
    // were made for.
    return new FontMetrics() {
      @Override
      public int stringWidth(String text) {
        return fm.stringWidth(text);
      }

      @Override
      public int getHeight() {
        return fm.getHeight();
      }

      @Override
      public int getAscent() {
        return fm.getAscent();
      }
    };
  }
}
