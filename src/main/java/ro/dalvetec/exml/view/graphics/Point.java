/*
 * Holds a mutable integer point that defaults to the origin. equals compares both coordinates and
 * hashCode mixes them as 31*x+y, so (1,0) and (0,31) share a hash yet are not equal.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A point of the editing views.
 */
public class Point {

  /** The x coordinate. */
  public int x;
  /** The y coordinate. */
  public int y;

  /**
   * Creates the point (0, 0).
   */
  public Point() {
    this(0, 0);
  }

  /**
   * @param x The x coordinate.
   * @param y The y coordinate.
   */
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y;
  }

  @Override
  public int hashCode() {
    return 31 * x + y;
  }

  @Override
  public String toString() {
    return "Point[x=" + x + ",y=" + y + "]";
  }
}
