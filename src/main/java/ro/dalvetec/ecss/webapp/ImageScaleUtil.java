/*
 * Reads the "scale" attribute of an image element as a whole percentage and uses it to size the
 * image. An explicit width or height takes priority over the scale, and the other side follows
 * from the image's aspect ratio. The scale alone is applied only when neither side is set.
 */
package ro.dalvetec.ecss.webapp;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.view.graphics.Dimension;

/**
 * The scale of images (the "scale" attribute, a percentage of the intrinsic size).
 */
public class ImageScaleUtil {
  /**
   * Utility class.
   */
  private ImageScaleUtil() {
  }

  /**
   * @param element An image element.
   * @return Its scale, as a percentage, or -1 when it has none or it is not a number.
   */
  public static int getScale(AuthorElement element) {
    AttrValue scale = element.getAttribute("scale");
    if (scale != null && scale.getValue() != null) {
      try {
        // The attribute is parsed as a float and rounded, so " 150.6 " gives 151; a value of "0"
        // or "-20" rounds to 0 or less and becomes -1, and text such as "abc" falls through to -1.
        int value = Math.round(Float.parseFloat(scale.getValue().trim()));
        return value > 0 ? value : -1;
      } catch (NumberFormatException e) {
        // Not a number.
      }
    }
    return -1;
  }

  /**
   * Computes the size of a scaled image. A width or height that is set wins; a missing one keeps
   * the proportions of the image.
   * 
   * @param element The image element.
   * @param width The width that is set, 0 if none.
   * @param height The height that is set, 0 if none.
   * @param imageSize The intrinsic size of the image, may be <code>null</code>.
   * @return The scaled size, or <code>null</code> when the element has no scale, the image size
   * is not known or both the width and the height are set.
   */
  public static Dimension computeScaledSize(AuthorElement element, int width, int height, Dimension imageSize) {
    int scale = getScale(element);
    // Returns null without a positive scale or a known positive image size, and also when both
    // sides are set, since then there is nothing left to compute.
    if (scale <= 0 || imageSize == null || imageSize.width <= 0 || imageSize.height <= 0
        || (width > 0 && height > 0)) {
      return null;
    }
    if (width > 0) {
      // The float cast avoids integer division: for a 200x100 image with width 80, the height is
      // round(80 * 100 / 200) = 40. The scale value is not used in this case.
      return new Dimension(width, Math.round((float) width * imageSize.height / imageSize.width));
    } else if (height > 0) {
      return new Dimension(Math.round((float) height * imageSize.width / imageSize.height), height);
    }
    // Integer arithmetic truncates: a 333x100 image at scale 50 gives 166x50.
    return new Dimension(imageSize.width * scale / 100, imageSize.height * scale / 100);
  }
}
