/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the comments of a document.
 */
package ro.dalvetec.ecss.review;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * The comments of a document, with their replies.
 */
public class CommentManager {

  private final List<ReviewHighlight> comments = new ArrayList<>();

  /** @param comment A comment to keep. */
  public void addComment(ReviewHighlight comment) {
    comments.add(comment);
  }

  /** @param comment A comment to drop. */
  public void removeComment(ReviewHighlight comment) {
    comments.remove(comment);
  }

  /**
   * @param onlyRoots <code>true</code> to leave out the replies.
   * @return The comments.
   */
  public List<ReviewHighlight> getHighlights(boolean onlyRoots) {
    List<ReviewHighlight> result = new ArrayList<>();
    for (ReviewHighlight h : comments) {
      if (!onlyRoots || h.getParentId() == null) {
        result.add(h);
      }
    }
    return result;
  }
}
