package ro.dalvetec.exml.editor.markers;

import java.util.List;

import ro.dalvetec.ui.markers.Marker;
import ro.dalvetec.ui.markers.MarkerCategory;

/**
 * Holds the markers (validation problems, bookmarks...) shown on an editor page.
 */
public interface MarkersManager {

  /**
   * @param category A category.
   *
   * @return The markers of the category, in document order.
   */
  List<Marker> getMarkers(MarkerCategory category);
}
