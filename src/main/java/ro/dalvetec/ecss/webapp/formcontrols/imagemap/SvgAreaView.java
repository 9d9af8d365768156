/*
 * Base of the SVG image map areas: writeTo emits the shared group and label markup and calls back
 * into writeShape and getLabelPoint, which each subclass implements for its own geometry. The
 * image index is fixed at creation and written as the data-image attribute, while the label can be
 * set at any time and decides whether writeTo draws a marker.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import java.io.IOException;

import ro.dalvetec.ecss.extensions.api.webapp.imagemap.WebappAreaView;
import ro.dalvetec.ecss.webapp.markup.MarkupWriter;

/**
 * An image map area drawn in SVG: a group with the shape (class "shape") and, when the area has
 * a label, a marker (class "layer") with the label text (class "label") at the label point.
 */
public abstract class SvgAreaView implements WebappAreaView {
  /**
   * The index of the image the area belongs to.
   */
  private final int imageIndex;
  /**
   * The label, may be <code>null</code>.
   */
  private String label;

  /**
   * @param imageIndex The index of the image the area belongs to.
   */
  protected SvgAreaView(int imageIndex) {
    this.imageIndex = imageIndex;
  }

  @Override
  public int getImageIndex() {
    return imageIndex;
  }

  @Override
  public String getLabel() {
    return label;
  }

  /**
   * @param label The label, may be <code>null</code>.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Writes the area.
   * 
   * @param writer The writer.
   * @throws IOException When writing fails.
   */
  public void writeTo(MarkupWriter writer) throws IOException {
    // The raw newlines and spaces only indent the output; they are written between tags, never
    // inside one.
    writer.writeRaw("\n  ");
    writer.startElement("g").attribute("class", "area").intAttribute("data-image", imageIndex).end();
    writer.writeRaw("\n    ");
    writeShape(writer);
    // A null or empty label writes the bare shape, and getLabelPoint is called only when there is
    // a label to place.
    if (label != null && !label.isEmpty()) {
      int[] point = getLabelPoint();
      writer.writeRaw("\n    ");
      writer.startElement("circle").attribute("class", "layer").intAttribute("cx", point[0])
          .intAttribute("cy", point[1]).attribute("r", "0.8em").endEmpty();
      writer.writeRaw("\n    ");
      writer.startElement("text").attribute("class", "label").intAttribute("x", point[0])
          .intAttribute("y", point[1]).end();
      // The label goes through writeText, so characters such as < and & are escaped.
      writer.writeText(label);
      writer.endElement("text");
    }
    writer.writeRaw("\n  ");
    writer.endElement("g");
  }

  /**
   * Writes the shape, as an empty element with the class "shape".
   * 
   * @param writer The writer.
   * @throws IOException When writing fails.
   */
  protected abstract void writeShape(MarkupWriter writer) throws IOException;

  /**
   * @return The x and y where the label is shown: the center of the shape.
   */
  protected abstract int[] getLabelPoint();
}
