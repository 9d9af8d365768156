/*
 * Holds a mutable axis-aligned rectangle as a corner plus a width and height. It offers half-open
 * containment and area-overlap tests, value equality over all four fields, and a hash that mixes
 * them.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A rectangle of the editing views.
 */
public class Rectangle implements Shape {

  /** The x coordinate of the upper left corner. */
  public int x;
  /** The y coordinate of the upper left corner. */
  public int y;
  /** The width. */
  public int width;
  /** The height. */
  public int height;

  /**
   * Creates an empty rectangle at (0, 0).
   */
  public Rectangle() {
    this(0, 0, 0, 0);
  }

  /**
   * @param x The x coordinate of the upper left corner.
   * @param y The y coordinate of the upper left corner.
   * @param width The width.
   * @param height The height.
   */
  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * @param px The x coordinate.
   * @param py The y coordinate.
   * @return <code>true</code> if the point is inside the rectangle.
   */
  public boolean contains(int px, int py) {
    // The left and top edges count, the right and bottom ones do not: with x 0 and width 10, px 9
    // is inside and px 10 is not. A zero or negative size contains no point.
    return px >= x && py >= y && px < x + width && py < y + height;
  }

  /**
   * @param r Another rectangle.
   * @return <code>true</code> if the two rectangles share some area.
   */
  public boolean intersects(Rectangle r) {
    // Touching edges do not count: (0,0,10,10) and (10,0,5,5) share no area because r.x < x +
    // width fails. A rectangle without area never intersects anything.
    return width > 0 && height > 0 && r.width > 0 && r.height > 0
        && r.x < x + width && r.x + r.width > x && r.y < y + height && r.y + r.height > y;
  }

  /**
   * @return <code>true</code> if the rectangle has no area.
   */
  public boolean isEmpty() {
    return width <= 0 || height <= 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Rectangle)) {
      return false;
    }
    Rectangle r = (Rectangle) obj;
    return r.x == x && r.y == y && r.width == width && r.height == height;
  }

  @Override
  public int hashCode() {
    return ((x * 31 + y) * 31 + width) * 31 + height;
  }

  @Override
  public String toString() {
    return "Rectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
  }
}
