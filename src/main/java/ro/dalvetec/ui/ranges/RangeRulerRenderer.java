package ro.dalvetec.ui.ranges;

import java.awt.Color;

/**
 * Paints the marks of ranges in the ruler beside a text component.
 *
 * @param <T> The kind of range.
 */
public interface RangeRulerRenderer<T> {

  /**
   * @param info A range.
   * @return <code>true</code> if the range has no mark.
   */
  boolean isHidden(T info);

  /**
   * @param info A range.
   * @return The color of its mark.
   */
  Color getColor(T info);

  /**
   * @return The name of the kind of ranges.
   */
  String getName();
}
