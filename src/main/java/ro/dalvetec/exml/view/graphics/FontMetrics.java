package ro.dalvetec.exml.view.graphics;

/**
 * The measures of a font, as the views draw it.
 */
public interface FontMetrics {

  /**
   * @param text A text.
   * @return Its width, in pixels.
   */
  int stringWidth(String text);

  /**
   * @return The height of a line.
   */
  int getHeight();

  /**
   * @return The distance from the top of a line to the baseline.
   */
  int getAscent();
}
