/*
 * Supplies the font size for image-map labels. The method accepts an editor access and a node, but
 * it reads neither and always returns DEFAULT_FONT_SIZE, which is 12 pixels.
 * ImageMapFactory.getImageMap takes the font size as a parameter and passes it to the model.
 */
package ro.dalvetec.ecss.imagemap;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorElementBaseInterface;

/**
 * Image map helpers.
 */
public class ImageMapUtil {
  /**
   * The font size of the image map labels, in pixels, used when the node gives none.
   */
  public static final int DEFAULT_FONT_SIZE = 12;

  /**
   * Utility class.
   */
  private ImageMapUtil() {
  }

  /**
   * @param authorAccess The access to the editor.
   * @param node The node of the image map.
   * @return The font size for the labels of the image map, in pixels. The styles of the node are
   * computed by the layout engine, which the web application does not run; the default size is
   * used.
   */
  public static int getFontOfNodeSize(AuthorAccess authorAccess, AuthorElementBaseInterface node) {
    return DEFAULT_FONT_SIZE;
  }
}
