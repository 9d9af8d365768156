/*
 * An image filter that scales the red, green and blue of every pixel to 70 percent and leaves
 * alpha unchanged.
 */
package ro.dalvetec.ui.application;

import java.awt.image.RGBImageFilter;

/**
 * Darkens the pixels of an image, keeping their transparency. Used to draw the pressed state of
 * icon buttons.
 */
public class DarkenImageFilter extends RGBImageFilter {

  /**
   * How much of each colour component is kept.
   */
  private static final float FACTOR = 0.7f;

  /**
   * Constructor.
   */
  public DarkenImageFilter() {
    // The result depends only on the colour, not on x or y, so the filter may be applied to the
    // colour table of an indexed image instead of to each pixel.
    canFilterIndexColorModel = true;
  }

  /**
   * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
   */
  @Override
  public int filterRGB(int x, int y, int rgb) {
    // Example: 0x80C8640A (alpha 0x80, red 200, green 100, blue 10) becomes alpha 0x80 with red
    // 140, green 70 and blue 7; the int cast truncates any fraction.
    int alpha = rgb & 0xff000000;
    int r = (int) (((rgb >> 16) & 0xff) * FACTOR);
    int g = (int) (((rgb >> 8) & 0xff) * FACTOR);
    int b = (int) ((rgb & 0xff) * FACTOR);
    return alpha | (r << 16) | (g << 8) | b;
  }
}
