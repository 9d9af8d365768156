/*
 * Draws a polygonal image map area as an SVG polygon element and puts its label at the center of
 * the polygon's bounding box.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.io.IOException;

import ro.dalvetec.ecss.webapp.markup.MarkupWriter;
import ro.dalvetec.exml.view.graphics.Polygon;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * A polygonal image map area in SVG.
 */
public class PolygonAreaView extends SvgAreaView {
  /**
   * The polygon.
   */
  private final Polygon polygon;

  /**
   * @param imageIndex The index of the image.
   * @param polygon The polygon.
   */
  public PolygonAreaView(int imageIndex, Polygon polygon) {
    super(imageIndex);
    this.polygon = polygon;
  }

  @Override
  protected void writeShape(MarkupWriter writer) throws IOException {
    StringBuilder points = new StringBuilder();
    // Only the first npoints entries of xpoints and ypoints are used; pairs are written as "x,y"
    // joined by spaces, so points (0,0), (10,0), (5,8) give "0,0 10,0 5,8".
    for (int i = 0; i < polygon.npoints; i++) {
      if (i > 0) {
        points.append(' ');
      }
      points.append(polygon.xpoints[i]).append(',').append(polygon.ypoints[i]);
    }
    writer.startElement("polygon").attribute("class", "shape").attribute("points", points.toString()).endEmpty();
  }

  @Override
  protected int[] getLabelPoint() {
    Rectangle bounds = polygon.getBounds();
    // Integer halving rounds down: a box at (0,0) sized 10 by 7 gives (5, 3); this point need not
    // lie inside the polygon itself.
    return new int[] {bounds.x + bounds.width / 2, bounds.y + bounds.height / 2};
  }
}
