/*
 * Holds one marked document range with its category and attached information, unchangeable once
 * built; the natural order is by start offset, then end offset.
 */
package ro.dalvetec.ui.markers;

/**
 * A marker on an editor page: a range of the document with the information shown for it.
 * Markers sort in document order.
 */
public class Marker implements Comparable<Marker> {

  private final MarkerCategory category;
  private final int startOffset;
  private final int endOffset;
  private final Object info;

  /**
   * @param category The category.
   * @param startOffset The start offset in the document.
   * @param endOffset The end offset in the document.
   * @param info The information shown for the marker (a problem, a bookmark...).
   */
  public Marker(MarkerCategory category, int startOffset, int endOffset, Object info) {
    this.category = category;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.info = info;
  }

  /**
   * @return The category.
   */
  public MarkerCategory getCategory() {
    return category;
  }

  /**
   * @return The start offset in the document.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end offset in the document.
   */
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * @return The information shown for the marker.
   */
  public Object getInfo() {
    return info;
  }

  @Override
  public int compareTo(Marker o) {
    // Category and info are not compared, so two markers on the same range compare as 0, and a
    // sorted set keeps only one of them. Example: (5,9) comes before (5,12), which comes before
    // (6,7).
    int c = Integer.compare(startOffset, o.startOffset);
    return c != 0 ? c : Integer.compare(endOffset, o.endOffset);
  }
}
