/*
 * Draws a circular image map area as an SVG circle element and puts its label at the circle's
 * center; the enclosing group and label markup come from SvgAreaView.writeTo.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.io.IOException;

import ro.dalvetec.ecss.webapp.markup.MarkupWriter;
import ro.dalvetec.exml.view.graphics.Circle;

/**
 * A circular image map area in SVG.
 */
public class CircleAreaView extends SvgAreaView {
  /**
   * The circle.
   */
  private final Circle circle;

  /**
   * @param imageIndex The index of the image.
   * @param circle The circle.
   */
  public CircleAreaView(int imageIndex, Circle circle) {
    super(imageIndex);
    this.circle = circle;
  }

  @Override
  protected void writeShape(MarkupWriter writer) throws IOException {
    // The circle's x and y become cx and cy, so SVG treats them as the center, and radius becomes
    // r.
    writer.startElement("circle").attribute("class", "shape").intAttribute("cx", circle.x)
        .intAttribute("cy", circle.y).intAttribute("r", circle.radius).endEmpty();
  }

  @Override
  protected int[] getLabelPoint() {
    return new int[] {circle.x, circle.y};
  }
}
