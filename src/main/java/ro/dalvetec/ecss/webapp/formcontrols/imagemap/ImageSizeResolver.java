/*
 * Computes the pixel bounds of an image element from its width and height attributes. Each
 * attribute becomes a pixel length, with a px unit added to plain numbers. ImageScaleUtil may then
 * replace the pair with a scaled size, using an optional natural image dimension. The result is
 * always a rectangle at the origin.
 */
package ro.dalvetec.ecss.webapp.formcontrols.imagemap;

import org.w3c.flute.parser.LexicalUnitImpl;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.ecss.css.LengthConverter;
import ro.dalvetec.ecss.css.functions.LexicalUnitConverter;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.webapp.ImageScaleUtil;
import ro.dalvetec.exml.view.graphics.Dimension;
import ro.dalvetec.exml.view.graphics.Rectangle;

class ImageSizeResolver {

  /**
   * Convenience form used when no natural image dimension is known.
   */
  public Rectangle getRectangle(AuthorElement element, int currentImage) {
    return computeRectangle(element, currentImage, null);
  }

  public Rectangle computeRectangle(AuthorElement element, int currentImage, Dimension dimension) {
    AttrValue widthA = element.getAttribute("width");
    AttrValue heightA = element.getAttribute("height");

    int width = computeLength(currentImage, widthA);
    int height = computeLength(currentImage, heightA);

    // When the scale utility returns null, the raw attribute lengths are used unchanged.
    Dimension size = ImageScaleUtil.computeScaledSize(element, width, height, dimension);
    if (size != null) {
      return new Rectangle(0, 0, size.width, size.height);
    } else {
      return new Rectangle(0, 0, width, height);
    }
  }

  private int computeLength(int currentImage, AttrValue lengthA) {
    // A missing attribute yields 0, which SvgImageMapWriter treats as no width or height defined.
    int length = 0;

    if (lengthA != null) {
      String lengthValue = lengthA.getValue();
      // Values without a unit are considered pixels
      if (isNumeric(lengthValue)) {
        lengthValue = lengthValue + "px";
      }

      length = LengthConverter.toPixels(
          LexicalUnitConverter.convert(LexicalUnitImpl.createString(-1, -1, null, lengthValue)),
          currentImage, currentImage);
    }
    return length;
  }

  /**
   * Numeric means the whole string parses as a float; failure is signalled by the utility's own
   * NumberFormatException, not java.lang's.
   */
  private static boolean isNumeric(String numberString) {
    try {
      NumberParserUtil.parseFloat(numberString);
    } catch (ro.dalvetec.basic.util.NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
