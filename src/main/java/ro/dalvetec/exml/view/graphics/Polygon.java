/*
 * Stores a polygon as parallel coordinate arrays that the constructor trims to npoints. translate
 * shifts those arrays in place and returns the same object, so calls can be chained. getBounds
 * scans the arrays for the extremes.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A closed polygon of the editing views.
 */
public class Polygon implements Shape {

  /** The number of points. */
  public int npoints;
  /** The x coordinates. */
  public int[] xpoints;
  /** The y coordinates. */
  public int[] ypoints;

  /**
   * Creates a polygon from the first <code>npoints</code> coordinates of the arrays, which are
   * copied.
   *
   * @param xpoints The x coordinates.
   * @param ypoints The y coordinates.
   * @param npoints The number of points.
   */
  public Polygon(int[] xpoints, int[] ypoints, int npoints) {
    if (npoints < 0) {
      throw new NegativeArraySizeException("npoints < 0");
    }
    // The check comes before copying, so a count larger than an array fails here. Otherwise
    // Arrays.copyOf would pad the copies with zeros.
    if (npoints > xpoints.length || npoints > ypoints.length) {
      throw new IndexOutOfBoundsException("npoints > xpoints.length || npoints > ypoints.length");
    }
    this.npoints = npoints;
    this.xpoints = java.util.Arrays.copyOf(xpoints, npoints);
    this.ypoints = java.util.Arrays.copyOf(ypoints, npoints);
  }

  /**
   * Moves every point.
   *
   * @param dx The x offset.
   * @param dy The y offset.
   * @return This polygon.
   */
  public Polygon translate(int dx, int dy) {
    for (int i = 0; i < npoints; i++) {
      xpoints[i] += dx;
      ypoints[i] += dy;
    }
    return this;
  }

  /**
   * @return The smallest rectangle holding every point.
   */
  public Rectangle getBounds() {
    if (npoints == 0) {
      return new Rectangle();
    }
    // The start values lie beyond any coordinate, so the first point sets all four.
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (int i = 0; i < npoints; i++) {
      minX = Math.min(minX, xpoints[i]);
      maxX = Math.max(maxX, xpoints[i]);
      minY = Math.min(minY, ypoints[i]);
      maxY = Math.max(maxY, ypoints[i]);
    }
    // Width is max minus min, so the points (1,2) and (4,7) give x 1, y 2, width 3 and height 5. A
    // single point gives a zero-size rectangle at that point.
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }
}
