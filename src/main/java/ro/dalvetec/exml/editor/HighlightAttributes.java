/*
 * Describes how a highlight is painted: one color, and whether to draw an underline instead of
 * filling the area. Both values are fixed when the object is built.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;

/**
 * How a highlight is painted: its color and whether it is drawn as an underline.
 */
public class HighlightAttributes {

  /**
   * The color.
   */
  private final Color color;

  /**
   * <code>true</code> to underline instead of filling.
   */
  private final boolean underline;

  /**
   * Constructor.
   *
   * @param color The color.
   * @param underline <code>true</code> to underline instead of filling.
   */
  public HighlightAttributes(Color color, boolean underline) {
    // The color is stored as given, with no null check, so whoever paints with it must handle a
    // null color.
    this.color = color;
    this.underline = underline;
  }

  /**
   * @return The color.
   */
  public Color getColor() {
    return color;
  }

  /**
   * @return <code>true</code> to underline instead of filling.
   */
  public boolean isUnderline() {
    return underline;
  }
}
