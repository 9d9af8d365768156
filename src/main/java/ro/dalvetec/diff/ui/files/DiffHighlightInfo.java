package ro.dalvetec.diff.ui.files;

import java.awt.Color;

/**
 * How a difference is highlighted: its color and whether it is the difference in focus (drawn
 * with a stronger color) or a finer difference inside one (drawn as a frame).
 */
public class DiffHighlightInfo {

  private final Color color;
  private final boolean current;
  private final boolean inner;

  /**
   * Constructor.
   *
   * @param color The fill color.
   * @param current <code>true</code> for the difference in focus.
   * @param inner <code>true</code> for a finer difference inside another one.
   */
  public DiffHighlightInfo(Color color, boolean current, boolean inner) {
    this.color = color;
    this.current = current;
    this.inner = inner;
  }

  public Color getColor() {
    return color;
  }

  public boolean isCurrent() {
    return current;
  }

  public boolean isInner() {
    return inner;
  }
}
