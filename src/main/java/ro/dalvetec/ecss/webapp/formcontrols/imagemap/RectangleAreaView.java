/*
 * Draws a rectangular image map area as an SVG rect element and puts its label at the rectangle's
 * center.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.io.IOException;

import ro.dalvetec.ecss.webapp.markup.MarkupWriter;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * A rectangular image map area in SVG.
 */
public class RectangleAreaView extends SvgAreaView {
  /**
   * The rectangle.
   */
  private final Rectangle rect;

  /**
   * @param imageIndex The index of the image.
   * @param rect The rectangle.
   */
  public RectangleAreaView(int imageIndex, Rectangle rect) {
    super(imageIndex);
    this.rect = rect;
  }

  @Override
  protected void writeShape(MarkupWriter writer) throws IOException {
    // The fields map one to one onto the SVG attributes, so x and y are the top left corner.
    writer.startElement("rect").attribute("class", "shape").intAttribute("x", rect.x).intAttribute("y", rect.y)
        .intAttribute("width", rect.width).intAttribute("height", rect.height).endEmpty();
  }

  @Override
  protected int[] getLabelPoint() {
    // Integer halving rounds down for odd sizes: x 10 with width 5 gives 12, y 0 with height 8
    // gives 4.
    return new int[] {rect.x + rect.width / 2, rect.y + rect.height / 2};
  }
}
