package ro.dalvetec.ecss.extensions.api.review;

/**
 * What is shown for a comment or tracked change.
 */
public interface AuthorReviewRenderingInformation {
  /**
   * @param maxLength The longest text wanted.
   * @return The comment.
   */
  String getComment(int maxLength);

  /**
   * @return The time of the review edit, in milliseconds.
   */
  long getTimestamp();

  /**
   * @return The author of the review edit.
   */
  String getAuthor();
}
