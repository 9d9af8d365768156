/*
 * Reads the scale of the default screen once, when the single lazily created instance is first
 * requested. From that scale it works out whether the display counts as Retina and how much larger
 * icon images are than their drawn size. The value is final, so later screen changes are not seen.
 */
package ro.dalvetec.ui.hidpi;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * Detects a Retina (double density) display on macOS and the scaling factor of the icons drawn on
 * it.
 */
public class RetinaDetector {

  /**
   * The instance.
   */
  private static RetinaDetector instance;

  /**
   * The scaling factor of the default screen, 1 when unknown.
   */
  private final float scalingFactor;

  /**
   * Reads the scale of the default screen.
   */
  private RetinaDetector() {
    float scale = 1;
    // In a headless environment there is no screen to ask, so the factor stays 1.
    if (!GraphicsEnvironment.isHeadless()) {
      GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment()
          .getDefaultScreenDevice().getDefaultConfiguration();
      AffineTransform transform = configuration.getDefaultTransform();
      scale = (float) transform.getScaleX();
    }
    this.scalingFactor = scale;
  }

  /**
   * @return The instance.
   */
  public static synchronized RetinaDetector getInstance() {
    if (instance == null) {
      instance = new RetinaDetector();
    }
    return instance;
  }

  /**
   * @return <code>true</code> on macOS when the default screen has at least two device pixels per
   * point.
   */
  public boolean isRetina() {
    return PlatformDetector.isMacOS() && scalingFactor >= 2;
  }

  /**
   * @return The factor by which the icon images are larger than the size they are drawn at: the
   * screen scale on a Retina display, otherwise 1.
   */
  public float getIconScalingFactor() {
    // Example: scale 2.0 on macOS gives 2; the same scale on another platform, or 1.5 anywhere,
    // gives 1.
    return isRetina() ? scalingFactor : 1;
  }
}
