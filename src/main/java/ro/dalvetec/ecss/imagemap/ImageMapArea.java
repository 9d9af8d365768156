/*
 * Describes one image-map area and turns its shape name and coordinate text into a drawable
 * Rectangle, Circle or Polygon. ImageMapFactory creates areas with no image bounds. collectAreas
 * then makes copies that carry the real bounds, which the "default" shape needs. computeShape
 * parses the coordinates on each call and throws InvalidAreaException when the shape name and the
 * number of values do not match.
 */
package ro.dalvetec.ecss.imagemap;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.view.graphics.Circle;
import ro.dalvetec.exml.view.graphics.Polygon;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.exml.view.graphics.Shape;

/**
 * One area of an image map: a shape name ("rect", "circle", "poly" or "default"), its
 * coordinates in image pixels and its link.
 */
public class ImageMapArea {
  /**
   * The index of the image the area belongs to.
   */
  private final int imageIndex;
  /**
   * The shape name.
   */
  private final String shapeName;
  /**
   * The coordinates, comma separated.
   */
  private final String coords;
  /**
   * The link of the area.
   */
  private final AreaLink link;
  /**
   * The bounds of the image, the shape of a "default" area.
   */
  private final Rectangle imageBounds;

  /**
   * @param imageIndex The index of the image the area belongs to.
   * @param shapeName The shape name.
   * @param coords The coordinates, comma separated.
   * @param link The link of the area.
   * @param imageBounds The bounds of the image.
   */
  public ImageMapArea(int imageIndex, String shapeName, String coords, AreaLink link, Rectangle imageBounds) {
    this.imageIndex = imageIndex;
    // Null becomes "" and surrounding spaces are trimmed, so the name comparisons and
    // coords.isEmpty() never see null or padding.
    this.shapeName = shapeName == null ? "" : shapeName.trim();
    this.coords = coords == null ? "" : coords.trim();
    this.link = link;
    this.imageBounds = imageBounds;
  }

  /**
   * @param model The image map.
   * @param imageBounds The bounds of its image.
   * @return Its areas, with those bounds.
   */
  public static List<ImageMapArea> collectAreas(ImageMapModel model, Rectangle imageBounds) {
    List<ImageMapArea> result = new ArrayList<ImageMapArea>();
    for (ImageMapArea area : model.getAreas()) {
      // New areas are built rather than the model's areas being reused. Only the bounds differ
      // from the originals.
      result.add(new ImageMapArea(area.imageIndex, area.shapeName, area.coords, area.link, imageBounds));
    }
    return result;
  }

  /**
   * @return The index of the image the area belongs to.
   */
  public int getImageIndex() {
    return imageIndex;
  }

  /**
   * @return The link of the area.
   */
  public AreaLink getLink() {
    return link;
  }

  /**
   * @return The shape name.
   */
  public String getShapeName() {
    return shapeName;
  }

  /**
   * Computes the shape of the area.
   * 
   * @param link The link of the area.
   * @return A Rectangle, Circle or Polygon.
   * @throws InvalidAreaException When the shape or the coordinates are not valid.
   */
  public Shape computeShape(AreaLink link) throws InvalidAreaException {
    if ("default".equals(shapeName)) {
      // A "default" area covers the whole image. When no bounds were given, an empty Rectangle is
      // used instead.
      return imageBounds != null ? imageBounds : new Rectangle();
    }
    int[] c = parseCoords();
    if ("rect".equals(shapeName) && c.length == 4) {
      // Opposite corners are normalised, so "10,20,4,8" gives a rectangle at x 4, y 8 with width 6
      // and height 12.
      return new Rectangle(Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1]));
    } else if ("circle".equals(shapeName) && c.length == 3) {
      // A circle needs exactly three values, passed to Circle in the order they were written.
      return new Circle(c[0], c[1], c[2]);
    } else if (("poly".equals(shapeName) || "polygon".equals(shapeName)) && c.length >= 6 && c.length % 2 == 0) {
      // Values alternate x and y. For example, "0,0,10,0,5,8" gives xs {0,10,5} and ys {0,0,8}.
      int n = c.length / 2;
      int[] xs = new int[n];
      int[] ys = new int[n];
      for (int i = 0; i < n; i++) {
        xs[i] = c[2 * i];
        ys[i] = c[2 * i + 1];
      }
      return new Polygon(xs, ys, n);
    }
    // Any other case ends here, including an unknown shape name or the wrong number of values,
    // such as a "rect" with 3.
    throw new InvalidAreaException("Invalid area: shape \"" + shapeName + "\", coordinates \"" + coords + "\"");
  }

  /**
   * @return The coordinates.
   * @throws InvalidAreaException When one is not a number.
   */
  private int[] parseCoords() throws InvalidAreaException {
    // Empty coordinates give no values. Every shape except "default" then fails its count check
    // and throws.
    if (coords.isEmpty()) {
      return new int[0];
    }
    // Values may be separated by a comma with optional spaces, or by whitespace alone, so "1, 2 3"
    // gives three values.
    String[] parts = coords.split("\\s*,\\s*|\\s+");
    int[] result = new int[parts.length];
    try {
      for (int i = 0; i < parts.length; i++) {
        // Values are parsed as floats and then rounded, so "10.6" becomes 11 and "2.5" becomes 3.
        result[i] = Math.round(Float.parseFloat(parts[i]));
      }
    } catch (NumberFormatException e) {
      throw new InvalidAreaException("Invalid area coordinates: \"" + coords + "\"");
    }
    return result;
  }
}
