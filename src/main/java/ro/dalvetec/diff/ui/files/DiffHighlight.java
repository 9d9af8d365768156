/*
 * Base of the painters of differences in an Author page. It holds the colors and the focus flag,
 * which are fixed when the object is made. Subclasses add the page object that their painting
 * needs.
 */
package ro.dalvetec.diff.ui.files;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * How a difference is painted in an Author page: its background and border, stronger for the
 * difference in focus.
 */
public abstract class DiffHighlight {

  /**
   * The background.
   */
  private final Color backgroundColor;
  /**
   * The border.
   */
  private final Color borderColor;
  /**
   * <code>true</code> for the difference in focus.
   */
  private final boolean current;

  /**
   * @param backgroundColor The background.
   * @param borderColor The border.
   * @param current <code>true</code> for the difference in focus.
   */
  protected DiffHighlight(Color backgroundColor, Color borderColor, boolean current) {
    // All three values are final, so a change of focus or color needs a new highlight object.
    this.backgroundColor = backgroundColor;
    this.borderColor = borderColor;
    this.current = current;
  }

  /**
   * @return The background.
   */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * @return The border.
   */
  public Color getBorderColor() {
    return borderColor;
  }

  /**
   * @return <code>true</code> for the difference in focus.
   */
  public boolean isCurrent() {
    return current;
  }
}
