/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * accepting and rejecting tracked changes. The change highlights are dropped from the change
 * tracking manager of the document; a rejected insertion or an accepted deletion also deletes
 * its content through the controller.
 */
package ro.dalvetec.ecss.component.ui.actions.review;

import java.util.List;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * Accepts and rejects tracked changes.
 */
public final class ReviewChangeUtil {
  private ReviewChangeUtil() {
  }

  /**
   * Accepts or rejects the changes that touch a range.
   */
  public static void acceptOrRejectRange(AuthorDocumentController2 controller, int startOffset, int endOffset,
      boolean accept) {
    List<ReviewHighlight> changes = controller.getReviewManager().getChangeTrackingManager()
        .getHighlights(startOffset, endOffset, false);
    for (int i = changes.size() - 1; i >= 0; i--) {
      acceptOrRejectChange(controller, changes.get(i), accept);
    }
  }

  /**
   * Accepts or rejects the changes inside a selection (the end is inclusive).
   */
  public static void acceptOrRejectSelection(AuthorDocumentController2 controller, int startOffset,
      int endOffset, boolean accept, boolean singleCharacter) {
    List<ReviewHighlight> changes = controller.getReviewManager().getChangeTrackingManager()
        .getHighlights(startOffset, endOffset, !singleCharacter);
    for (int i = changes.size() - 1; i >= 0; i--) {
      acceptOrRejectChange(controller, changes.get(i), accept);
    }
  }

  /**
   * Accepts or rejects one change.
   */
  public static void acceptOrRejectChange(AuthorDocumentController2 controller, ReviewHighlight change,
      boolean accept) {
    controller.getReviewManager().getChangeTrackingManager().removeChange(change);
    boolean removeContent = accept ? change.getType() == PersistentHighlightType.CHANGE_DELETE
        : change.getType() == PersistentHighlightType.CHANGE_INSERT;
    if (removeContent) {
      // Resolving a change is not itself a tracked edit.
      boolean tracking = controller.isTrackingChanges();
      controller.setTrackChanges(false);
      try {
        controller.delete(change.getStartOffset(), change.getEndOffset());
      } finally {
        controller.setTrackChanges(tracking);
      }
    }
  }
}
