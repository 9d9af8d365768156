/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the accepting of tracked changes. Without the engine a document holds no tracked changes.
 */
package ro.dalvetec.ecss.component.ui.review.changes;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * Accepts and rejects tracked changes.
 */
public final class ReviewChangeUtil {

  private ReviewChangeUtil() {
  }

  /**
   * @return The changes of the group that are not half of an insert-delete pair.
   */
  public static List<ReviewHighlight> getNonPairedMarkers(AuthorDocumentController controller,
      List<ReviewHighlight> changes) {
    return new ArrayList<>(changes);
  }

  /**
   * Accepts a change.
   */
  public static void acceptChange(AuthorDocumentController controller, ReviewHighlight change, boolean removeHighlight) {
    // No engine document holds changes.
  }
}
