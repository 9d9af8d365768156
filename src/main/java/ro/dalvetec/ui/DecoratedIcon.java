/*
 * Paints one icon and then a second icon on top of it, placed in the corner that
 * getDecorationPosition returns. The size is the larger of the two icons in each direction.
 * Subclasses choose the corner by overriding the position method; either icon may be null and is
 * then skipped.
 */
package ro.dalvetec.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with a smaller decoration painted over one of its corners.
 */
public class DecoratedIcon implements Icon {

  /** The decoration is painted in the top-left corner. */
  public static final int TOP_LEFT = 0;
  /** The decoration is painted in the bottom-right corner. */
  public static final int BOTTOM_RIGHT = 1;
  /** The decoration is painted in the bottom-left corner. */
  public static final int BOTTOM_LEFT = 2;
  /** The decoration is painted in the top-right corner. */
  public static final int TOP_RIGHT = 3;

  /**
   * The icon decorated.
   */
  private final Icon icon;

  /**
   * The decoration.
   */
  private final Icon decoration;

  /**
   * @param icon The icon decorated.
   * @param decoration The decoration.
   */
  public DecoratedIcon(Icon icon, Icon decoration) {
    this.icon = icon;
    this.decoration = decoration;
  }

  /**
   * @return Where the decoration goes: {@link #TOP_LEFT}, {@link #BOTTOM_RIGHT},
   *         {@link #BOTTOM_LEFT} or {@link #TOP_RIGHT}.
   */
  protected int getDecorationPosition() {
    return BOTTOM_RIGHT;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (icon != null) {
      // The base icon is painted first so the decoration covers it.
      icon.paintIcon(c, g, x, y);
    }
    if (decoration != null) {
      int position = getDecorationPosition();
      // With a 16x16 icon and an 8x8 decoration, BOTTOM_RIGHT gives dx=8 and dy=8, TOP_RIGHT gives
      // dx=8 and dy=0, and TOP_LEFT gives 0 and 0; an unknown position also gives 0 and 0.
      int dx = position == BOTTOM_RIGHT || position == TOP_RIGHT ? getIconWidth() - decoration.getIconWidth() : 0;
      int dy = position == BOTTOM_RIGHT || position == BOTTOM_LEFT ? getIconHeight() - decoration.getIconHeight() : 0;
      decoration.paintIcon(c, g, x + dx, y + dy);
    }
  }

  @Override
  public int getIconWidth() {
    // Since the width is never below the decoration's width, dx above is never negative; a
    // decoration wider than the icon makes the whole icon wider.
    return Math.max(icon != null ? icon.getIconWidth() : 0, decoration != null ? decoration.getIconWidth() : 0);
  }

  @Override
  public int getIconHeight() {
    return Math.max(icon != null ? icon.getIconHeight() : 0, decoration != null ? decoration.getIconHeight() : 0);
  }
}
