package ro.dalvetec.ecss.extensions.api.review;

/**
 * Customizes the review view: what it shows for each comment or change, and the actions it offers.
 */
public interface AuthorReviewViewController {
  /**
   * @param provider Gives what is shown for the comments and changes.
   */
  void setReviewsRenderingInformationProvider(ReviewsRenderingInformationProvider provider);

  /**
   * @param reviewActionsProvider Contributes actions.
   */
  void addReviewActionsProvider(ReviewActionsProvider reviewActionsProvider);

  /**
   * @param reviewActionsProvider A provider added before.
   */
  void removeReviewActionsProvider(ReviewActionsProvider reviewActionsProvider);
}
