/*
 * Keeps the rendering information provider used for review display, starting with a
 * ReviewRenderingInformationProvider until setReviewsRenderingInformationProvider replaces it, and
 * hands it out through getRenderingInformationProvider. Adding or removing review actions
 * providers is not supported in this environment: both calls only log an error and keep nothing.
 */
package ro.dalvetec.ecss.webapp.review;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.review.AuthorReviewViewController;
import ro.dalvetec.ecss.extensions.api.review.ReviewActionsProvider;
import ro.dalvetec.ecss.extensions.api.review.ReviewsRenderingInformationProvider;

/**
 * Controller for review support in WebApp.
 */
public class ReviewViewControllerImpl implements AuthorReviewViewController {
  private static final Logger logger = LoggerFactory.getLogger(ReviewViewControllerImpl.class.getName());

  /**
   * Rendering information provider.
   */
  private ReviewsRenderingInformationProvider renderingInformationProvider = new ReviewRenderingInformationProvider();
  
  @Override
  public void setReviewsRenderingInformationProvider(ReviewsRenderingInformationProvider p) {
    // The new provider is stored without a null check, so a null passed here is what the getter
    // later returns.
    renderingInformationProvider = p;
  }
  
  /**
   * Returns the rendering information provider.
   * 
   * @return The rendering information provider.
   */
  public ReviewsRenderingInformationProvider getRenderingInformationProvider() {
    return renderingInformationProvider;
  }

  @Override
  public void addReviewActionsProvider(ReviewActionsProvider reviewActionsProvider) {
    // The given provider is neither stored nor used; only the error is logged.
    logger.error("Cannot register a review actions provider when running in oXygen XML WebApp");
  }

  @Override
  public void removeReviewActionsProvider(ReviewActionsProvider reviewActionsProvider) {
    logger.error("Cannot remove a review actions provider when running in oXygen XML WebApp");
  }
}
