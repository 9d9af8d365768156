package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappAreaView;
import ro.dalvetec.ecss.imagemap.ImageMapArea;
import ro.dalvetec.ecss.imagemap.AreaLink;
import ro.dalvetec.ecss.imagemap.InvalidAreaException;
import ro.dalvetec.exml.view.graphics.Circle;
import ro.dalvetec.exml.view.graphics.Polygon;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.exml.view.graphics.Shape;

/**
 * Builds SVG area views from image map shapes. The public factories take the shape first, while
 * the view constructors take the image position first.
 */
public class AreaViewFactory {

  /**
   * Create rectangle view.
   * 
   * @param self Rectangle
   * @param currentPicPos Image position.
   * @return An rectangle view
   */
  public static WebappAreaView createRectangleView(Rectangle self, int currentPicPos) {
    return new RectangleAreaView(currentPicPos, self);
  }

  /**
   * Create circle view.
   * 
   * @param self Circle
   * @param currentPicPos Image position.
   * @return An circle view
   */
  public static WebappAreaView createCircleView(Circle self, int currentPicPos) {
    return new CircleAreaView(currentPicPos, self);
  }

  /**
   * Create polygon view.
   * 
   * @param self Polygon
   * @param currentPicPos Image position.
   * @return An polygon view
   */
  public static WebappAreaView createPolygonView(Polygon self, int currentPicPos) {
    return new PolygonAreaView(currentPicPos, self);
  }

  /**
   * Create the view for an area, depending on the shape of the area.
   * 
   * @param area Area.
   * @return The area view.
   * @throws InvalidAreaException If the shape of the area is not supported.
   */
  static WebappAreaView createView(ImageMapArea area) throws InvalidAreaException {
    AreaLink link = area.getLink();
    // The shape is computed from the area's link, and the same link supplies the label
    // set below.
    Shape shape = area.computeShape(link);

    int currentImage = area.getImageIndex();
    SvgAreaView areaView;
    if (shape instanceof Rectangle) {
      Rectangle rect = (Rectangle) shape;
      areaView = new RectangleAreaView(currentImage, rect);
    } else if (shape instanceof Circle) {
      Circle circle = (Circle) shape;
      areaView = new CircleAreaView(currentImage, circle);
    } else if (shape instanceof Polygon) {
      Polygon polygon = (Polygon) shape;
      areaView = new PolygonAreaView(currentImage, polygon);
    } else {
      // The exception message is the class name of the shape that was not supported.
      throw new InvalidAreaException(shape.getClass().getName());
    }

    // The label is set after construction, so every branch above must assign areaView or throw.
    areaView.setLabel(link.getLabel());

    return areaView;
  }
}
