/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the choice of the highlight a reply is attached to. A reply goes to the comment or change at
 * the root of the thread, found through the parentID properties.
 */
package ro.dalvetec.ecss.component.ui.actions.review.model.replies;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.highlight.ReviewHighlight;
import ro.dalvetec.ecss.review.ReviewManager;

/**
 * Builds the reply threads of the review highlights.
 */
public final class ReviewHighlightFactory {
  private ReviewHighlightFactory() {
  }

  /**
   * @param reviewManager The review manager of the document.
   * @param highlight A comment, change or reply.
   * @return The highlight at the root of its thread.
   */
  public static ReviewHighlight getReplyTarget(ReviewManager reviewManager, ReviewHighlight highlight) {
    List<ReviewHighlight> all = new ArrayList<ReviewHighlight>(reviewManager.getCommentManager().getHighlights(false));
    all.addAll(reviewManager.getChangeTrackingManager().getAllChangeHighlights());
    ReviewHighlight target = highlight;
    for (int guard = 0; guard < all.size() && target.getParentId() != null; guard++) {
      ReviewHighlight parent = null;
      for (ReviewHighlight h : all) {
        if (target.getParentId().equals(h.getClonedProperties().get("id"))) {
          parent = h;
          break;
        }
      }
      if (parent == null) {
        break;
      }
      target = parent;
    }
    return target;
  }
}
