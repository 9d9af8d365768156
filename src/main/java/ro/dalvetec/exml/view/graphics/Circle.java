/*
 * Holds a circle as a mutable center and radius in public fields; the constructor only stores the
 * values, with no check on the radius, and toString prints all three.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A circle given by its center and radius.
 */
public class Circle implements Shape {
  /** The x of the center. */
  public int x;
  /** The y of the center. */
  public int y;
  /** The radius. */
  public int radius;

  /**
   * @param x The x of the center.
   * @param y The y of the center.
   * @param radius The radius.
   */
  public Circle(int x, int y, int radius) {
    this.x = x;
    this.y = y;
    this.radius = radius;
  }

  @Override
  public String toString() {
    return "Circle[x=" + x + ",y=" + y + ",radius=" + radius + "]";
  }
}
