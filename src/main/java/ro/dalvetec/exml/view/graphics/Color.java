/*
 * Models an immutable RGBA colour whose four components are checked to lie in 0-255 when it is
 * built. The packed, the three-component and the four-component constructors all end in the
 * four-component one, so every colour passes the same check. getRGB packs the components as
 * 0xAARRGGBB, and equals and hashCode both rest on that packed value. brighter reads the
 * components and returns a new colour, leaving its argument unchanged.
 */
package ro.dalvetec.exml.view.graphics;

/**
 * A colour of the editing views, independent of AWT: red, green, blue and alpha, each 0-255.
 */
public class Color {

  /** Opaque black. */
  public static final Color COLOR_BLACK = new Color(0, 0, 0);
  /** Opaque white. */
  public static final Color COLOR_WHITE = new Color(255, 255, 255);

  /** The factor {@link #brighter(Color)} divides by. */
  private static final double FACTOR = 0.7;

  /** The red component. */
  private final int red;
  /** The green component. */
  private final int green;
  /** The blue component. */
  private final int blue;
  /** The alpha component. */
  private final int alpha;

  /**
   * Creates an opaque colour from a packed RGB value (0xRRGGBB, higher bits ignored).
   *
   * @param rgb The packed value.
   */
  public Color(int rgb) {
    // The shifts pick out each byte: 0x336699 gives red 0x33, green 0x66 and blue 0x99. Bits above
    // 23 are masked away, so alpha is always 255 here.
    this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
  }

  /**
   * Creates an opaque colour.
   *
   * @param red The red component, 0-255.
   * @param green The green component, 0-255.
   * @param blue The blue component, 0-255.
   */
  public Color(int red, int green, int blue) {
    this(red, green, blue, 255);
  }

  /**
   * Creates a colour.
   *
   * @param red The red component, 0-255.
   * @param green The green component, 0-255.
   * @param blue The blue component, 0-255.
   * @param alpha The alpha component, 0 (transparent) - 255 (opaque).
   */
  public Color(int red, int green, int blue, int alpha) {
    check(red);
    check(green);
    check(blue);
    check(alpha);
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }

  /**
   * @param component A colour component.
   * @throws IllegalArgumentException If it is not in 0-255.
   */
  private static void check(int component) {
    if (component < 0 || component > 255) {
      throw new IllegalArgumentException("Color component outside of range 0-255: " + component);
    }
  }

  /** @return The red component. */
  public int getRed() {
    return red;
  }

  /** @return The green component. */
  public int getGreen() {
    return green;
  }

  /** @return The blue component. */
  public int getBlue() {
    return blue;
  }

  /** @return The alpha component. */
  public int getAlpha() {
    return alpha;
  }

  /** @return The packed value 0xAARRGGBB. */
  public int getRGB() {
    // With alpha 255 the shift sets the sign bit, so an opaque colour packs to a negative int.
    // Each component is at most 0xFF, so the ORs never overlap.
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }

  /**
   * Returns a brighter version of a colour, as AWT does: each component divided by 0.7; a black
   * colour becomes a dark grey.
   *
   * @param color The colour.
   * @return The brighter colour, with the same alpha.
   */
  public static Color brighter(Color color) {
    int r = color.red;
    int g = color.green;
    int b = color.blue;
    // i is (int)(1/0.3) = 3. A component of 1 or 2 is first raised to 3, because 1/0.7 truncates
    // to 1 and 2/0.7 to 2, so those components would never grow.
    int i = (int) (1.0 / (1.0 - FACTOR));
    // Division would leave pure black black, so it goes straight to (3,3,3), keeping the alpha.
    if (r == 0 && g == 0 && b == 0) {
      return new Color(i, i, i, color.alpha);
    }
    if (r > 0 && r < i) {
      r = i;
    }
    if (g > 0 && g < i) {
      g = i;
    }
    if (b > 0 && b < i) {
      b = i;
    }
    // The min caps each component at 255: 200/0.7 is 285 and becomes 255. A zero component stays
    // zero unless all three are zero.
    return new Color(
        Math.min((int) (r / FACTOR), 255),
        Math.min((int) (g / FACTOR), 255),
        Math.min((int) (b / FACTOR), 255),
        color.alpha);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Color && ((Color) obj).getRGB() == getRGB();
  }

  @Override
  public int hashCode() {
    return getRGB();
  }

  @Override
  public String toString() {
    return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
  }
}
