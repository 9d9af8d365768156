package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.view.graphics.Point;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * The auto scroll speed grows as the pointer nears the rectangle.
 */
public class PointRectangleUtilTest {

  @Test
  public void proximityScaleFallsWithDistance() {
    Rectangle rect = new Rectangle(10, 0, 20, 10);
    assertEquals(140, PointRectangleUtil.proximityScale(new Point(35, 0), rect));
    assertEquals(5, PointRectangleUtil.proximityScale(new Point(500, 0), rect));
  }
}
