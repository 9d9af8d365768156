/*
 * Stand-in for the Author (CSS) layout engine (kind 2): the rectangle of a caret position as the
 * layout reports it, with the offset of the position from the top of its line and the line height
 * (-1 when unknown). The stand-in layout never knows them.
 */
package ro.dalvetec.ecss.layout;

import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * A caret rectangle with its line.
 */
public class OffsetRectangle extends Rectangle {

  /** The offset from the top of the line, -1 if unknown. */
  private final int yOffset;
  /** The line height, -1 if unknown. */
  private final int lineHeight;

  /**
   * @param x The x.
   * @param y The y.
   * @param width The width.
   * @param height The height.
   * @param yOffset The offset from the top of the line, -1 if unknown.
   * @param lineHeight The line height, -1 if unknown.
   */
  public OffsetRectangle(int x, int y, int width, int height, int yOffset, int lineHeight) {
    super(x, y, width, height);
    this.yOffset = yOffset;
    this.lineHeight = lineHeight;
  }

  /** @return The offset from the top of the line, -1 if unknown. */
  public int getYOffset() {
    return yOffset;
  }

  /** @return The line height, -1 if unknown. */
  public int getLineHeight() {
    return lineHeight;
  }
}
