package ro.dalvetec.ui.ranges;

import javax.swing.text.Highlighter;

/**
 * Gives the painter of the highlight of each range.
 *
 * @param <T> The kind of range.
 */
public interface RangeHighlightPainterProvider<T> {

  /**
   * @param info A range.
   * @return The painter of its highlight.
   */
  Highlighter.HighlightPainter getPainter(T info);

  /**
   * @return The key of the highlight layer.
   */
  String getKey();

  /**
   * @return <code>true</code> if the highlights hide the others of the same place.
   */
  boolean isExclusive();
}
