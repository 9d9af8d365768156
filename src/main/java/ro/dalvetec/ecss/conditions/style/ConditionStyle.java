/*
 * An immutable set of text styling values for profiled content: two colors and five on/off flags,
 * all fixed in the constructor and only read through the getters.
 */
package ro.dalvetec.ecss.conditions.style;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * The style the Author page gives to profiled content.
 */
public class ConditionStyle {

  /**
   * Null means no color is set; the constructor keeps nulls as they are.
   */
  private final Color backgroundColor;
  private final Color foregroundColor;
  /**
   * Underline, double underline and overline are separate flags. The constructor does not check
   * them against each other, so several can be true at once.
   */
  private final boolean underline;
  private final boolean doubleUnderline;
  private final boolean overline;
  private final boolean bold;
  private final boolean italic;

  /**
   * @param backgroundColor The background color, may be null.
   * @param foregroundColor The text color, may be null.
   * @param underline <code>true</code> to underline.
   * @param doubleUnderline <code>true</code> to underline twice.
   * @param overline <code>true</code> to overline.
   * @param bold <code>true</code> for bold.
   * @param italic <code>true</code> for italic.
   */
  public ConditionStyle(Color backgroundColor, Color foregroundColor, boolean underline,
      boolean doubleUnderline, boolean overline, boolean bold, boolean italic) {
    this.backgroundColor = backgroundColor;
    this.foregroundColor = foregroundColor;
    this.underline = underline;
    this.doubleUnderline = doubleUnderline;
    this.overline = overline;
    this.bold = bold;
    this.italic = italic;
  }

  /** @return The background color, may be null. */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /** @return The text color, may be null. */
  public Color getForegroundColor() {
    return foregroundColor;
  }

  /** @return <code>true</code> to underline. */
  public boolean isUnderline() {
    return underline;
  }

  /** @return <code>true</code> to underline twice. */
  public boolean isDoubleUnderline() {
    return doubleUnderline;
  }

  /** @return <code>true</code> to overline. */
  public boolean isOverline() {
    return overline;
  }

  /** @return <code>true</code> for bold. */
  public boolean isBold() {
    return bold;
  }

  /** @return <code>true</code> for italic. */
  public boolean isItalic() {
    return italic;
  }
}
