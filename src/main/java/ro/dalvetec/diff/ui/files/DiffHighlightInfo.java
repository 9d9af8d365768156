/*
 * Describes how one difference is highlighted. The three-argument constructor makes a plain fill,
 * whose border is a darker shade of the fill. The five-argument constructor makes a bordered
 * highlight for a parent node that holds differences.
 */
package ro.dalvetec.diff.ui.files;

import java.awt.Color;

/**
 * How a difference is highlighted: its color and whether it is the difference in focus (drawn
 * with a stronger color) or a finer difference inside one (drawn as a frame).
 */
public class DiffHighlightInfo {

  /**
   * Always equal to backgroundColor, because both constructors assign the same value to the two
   * fields.
   */
  private final Color color;
  public final boolean current;

  /**
   * The background of the highlight.
   */
  public final Color backgroundColor;

  /**
   * The border of the highlight.
   */
  public final Color borderColor;

  /**
   * <code>true</code> for the highlight of a parent node that holds differences.
   */
  public final boolean parentHighlight;

  /**
   * <code>true</code> when the parent highlight holds the current difference.
   */
  public final boolean containsCurrent;
  /**
   * Only the three-argument constructor can set this; a bordered highlight is never inner.
   */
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
    this.backgroundColor = color;
    // The border is derived, not given; a null fill color gives a null border.
    this.borderColor = color != null ? color.darker() : null;
    // A plain highlight never marks a parent node and never holds the current difference.
    this.parentHighlight = false;
    this.containsCurrent = false;
  }

  /**
   * Constructor of a highlight drawn with a border.
   *
   * @param backgroundColor The background of the highlight.
   * @param borderColor The border of the highlight.
   * @param current <code>true</code> for the difference in focus.
   * @param parentHighlight <code>true</code> for the highlight of a parent node that holds differences.
   * @param containsCurrent <code>true</code> when the parent highlight holds the current difference.
   */
  public DiffHighlightInfo(Color backgroundColor, Color borderColor, boolean current, boolean parentHighlight,
      boolean containsCurrent) {
    this.color = backgroundColor;
    this.current = current;
    this.inner = false;
    this.backgroundColor = backgroundColor;
    // Here the border is taken as given, unlike the plain form, which derives it from the fill.
    this.borderColor = borderColor;
    this.parentHighlight = parentHighlight;
    this.containsCurrent = containsCurrent;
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
