package ro.dalvetec.ecss.extensions.api.review;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * Gives what is shown for the comments and tracked changes.
 */
public abstract class ReviewsRenderingInformationProvider {
  /**
   * @param highlight A comment or tracked change.
   * @return What is shown for it.
   */
  public abstract AuthorReviewRenderingInformation getReviewRenderingInformation(AuthorPersistentHighlight highlight);
}
