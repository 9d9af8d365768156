package ro.dalvetec.ui.application;

import ro.dalvetec.exml.view.graphics.Point;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Utility methods for calculations which involve a point and a rectangle.
 */
public class PointRectangleUtil {

  /**
   * Get deviation on X, in order to calculate tangent of
   * {@code point} to rectangle {@code rect}
   *
   * @param point Reference point.
   * @param rect  Reference rectangle.
   * @return Distance to point from the nearest rect edge.
   */
  public static int horizontalOffset(Point point, Rectangle rect) {
    int hdev = 0;
    // Zero while x lies within rect.x to rect.x + width, edges included. The result is negative
    // left of the rectangle and positive right of it. With rect.x=10 and width=20, x=5 gives -5
    // and x=35 gives 5.
    if (point.x < rect.x || point.x > rect.x + rect.width) {
      if (point.x > rect.x) {
        hdev = point.x - rect.x - rect.width;
      } else {
        hdev = point.x - rect.x;
      }
    }
    return hdev;
  }

  /**
   * Get deviation on Y, in order to calculate tangent of
   * {@code point} to rectangle {@code rect}
   *
   * @param point Reference point.
   * @param rect  Reference rectangle.
   * @return Distance to point from the nearest rect edge.
   */
  public static int verticalOffset(Point point, Rectangle rect) {
    int vdev = 0;
    if (point.y < rect.y || point.y > rect.y + rect.height) {
      if (point.y < rect.y) {
        vdev = point.y - rect.y;
      } else {
        vdev = point.y - rect.y - rect.height;
      }
    }
    return vdev;
  }

  /**
   * Computes a value that decreases as the point moves away from the rectangle.
   *
   * @param point Reference point.
   * @param rect  Reference rectangle.
   * @return A value between 5 and 150.
   */
  public static int proximityScale(Point point, Rectangle rect) {
    // Uses the larger axis offset. Offsets 10 and -30 give 150 - 60 = 90. Any offset of 73 or more
    // clamps to 5.
    return Math.max(5, 150 - 2 * Math.max(Math.abs(horizontalOffset(point, rect)),
            Math.abs(verticalOffset(point, rect))));
  }

  /**
   * Computes the scroll step for a deviation.
   *
   * @param vdev Vertical deviation.
   * @return Step to be used when scrolling.
   */
  public static int scrollStep(int vdev) {
    int step = 0;
    if (Math.abs(vdev) > 0) {
      // A third of the deviation, rounded up and kept within 5..50. For example 7 gives 5, 30
      // gives 10 and 200 gives 50. Zero deviation gives 0.
      step = Math.max(5, Math.min(50, (int) Math.ceil(Math.abs(vdev) / 3f)));
    }
    return step;
  }

}
