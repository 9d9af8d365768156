/*
 * Wraps a high resolution image so that Swing lays it out at its point size. Width and height are
 * the pixel sizes divided by the factor, and paintIcon scales the whole image into that box with
 * bilinear filtering.
 */
package ro.dalvetec.ui.hidpi;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * An icon whose image has more pixels than the size it is drawn at: the icon reports the image
 * size divided by the scaling factor and draws the whole image into that size, so a high density
 * screen shows every pixel.
 */
@SuppressWarnings("serial")
public class RetinaIcon extends ImageIcon {

  /**
   * The image pixels per drawn point.
   */
  private final float scalingFactor;

  /**
   * @param image The high resolution image.
   * @param scalingFactor The image pixels per drawn point.
   */
  public RetinaIcon(Image image, float scalingFactor) {
    super(image);
    // A zero, negative or NaN factor becomes 1, so the size divisions stay defined.
    this.scalingFactor = scalingFactor > 0 ? scalingFactor : 1;
  }

  /**
   * @return The image pixels per drawn point.
   */
  public float getScalingFactor() {
    return scalingFactor;
  }

  /**
   * @see javax.swing.ImageIcon#getIconWidth()
   */
  @Override
  public int getIconWidth() {
    // Example: a 32 pixel wide image with factor 2 reports 16; 33 pixels give 16.5, rounded to 17.
    return Math.round(super.getIconWidth() / scalingFactor);
  }

  /**
   * @see javax.swing.ImageIcon#getIconHeight()
   */
  @Override
  public int getIconHeight() {
    return Math.round(super.getIconHeight() / scalingFactor);
  }

  /**
   * @see javax.swing.ImageIcon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
   */
  @Override
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    // Drawing on a copy keeps the interpolation hint out of the caller's graphics. The image
    // observer falls back to the component, so late image data repaints it.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2.drawImage(getImage(), x, y, getIconWidth(), getIconHeight(),
          getImageObserver() != null ? getImageObserver() : c);
    } finally {
      g2.dispose();
    }
  }
}
