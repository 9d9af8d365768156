/*
 * Turns a review highlight into rendering information by reading its comment text, timestamp and
 * author once and returning a small read-only object that reports those values.
 */
package ro.dalvetec.ecss.webapp.review;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.review.AuthorReviewRenderingInformation;
import ro.dalvetec.ecss.extensions.api.review.ReviewsRenderingInformationProvider;
import ro.dalvetec.ecss.highlight.ReviewHighlight;

/**
 * Provide review details in WebApp.
 */
public class ReviewRenderingInformationProvider extends ReviewsRenderingInformationProvider {

  @Override
  public AuthorReviewRenderingInformation getReviewRenderingInformation(AuthorPersistentHighlight highlight) {
    // The highlight must be a ReviewHighlight; any other kind fails the cast.
    final ReviewHighlight reviewHighlight = (ReviewHighlight) highlight;
    final String comment = reviewHighlight.getCommentText();
    final long timestamp = reviewHighlight.getTimestamp();
    final String author = reviewHighlight.getAuthor();
    
    // Values are captured at call time, so later edits to the highlight are not reflected in the
    // returned object.
    return new AuthorReviewRenderingInformation() {
      
      @Override
      public String getComment(int maxLength) {
        // The full comment text is returned regardless of maxLength.
        return comment;
      }
      
      @Override
      public long getTimestamp() {
        return timestamp;
      }
      
      @Override
      public String getAuthor() {
        return author;
      }
    };
  }

}
