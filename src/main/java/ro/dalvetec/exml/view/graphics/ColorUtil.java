/*
 * Averages two colours component by component, with integer division rounding down, so black and
 * white mix to (127,127,127,255). A null argument yields the other colour unchanged.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * Color helpers.
 */
public final class ColorUtil {

  private ColorUtil() {
  }

  /**
   * Mixes two colors in equal parts.
   *
   * @param first A color, may be null.
   * @param second A color, may be null.
   * @return The mix of the two; the other one when one is null; null when both are.
   */
  public static Color mix(Color first, Color second) {
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    return new Color(
        (first.getRed() + second.getRed()) / 2,
        (first.getGreen() + second.getGreen()) / 2,
        (first.getBlue() + second.getBlue()) / 2,
        (first.getAlpha() + second.getAlpha()) / 2);
  }
}
