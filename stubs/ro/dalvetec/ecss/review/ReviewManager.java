/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the review manager of a document: its tracked changes, its comments and the reviewer name.
 */
package ro.dalvetec.ecss.review;

import ro.dalvetec.ecss.changetracking.TrackedChangesManager;

/**
 * The review (tracked changes and comments) of a document.
 */
public class ReviewManager {

  private final TrackedChangesManager changeTrackingManager = new TrackedChangesManager();
  private final CommentManager commentManager = new CommentManager();
  private final AuthorNumbering authorNumbering = new AuthorNumbering();
  private String reviewerAuthorName = System.getProperty("user.name");

  /** @return The tracked changes. */
  public TrackedChangesManager getChangeTrackingManager() {
    return changeTrackingManager;
  }

  /** @return The comments. */
  public CommentManager getCommentManager() {
    return commentManager;
  }

  /** @return The numbers given to the review authors. */
  public AuthorNumbering getAuthorNumbering() {
    return authorNumbering;
  }

  /** @return The name recorded on new changes and comments. */
  public String getReviewerAuthorName() {
    return reviewerAuthorName;
  }

  /** @param name The name recorded on new changes and comments. */
  public void setReviewerAuthorName(String name) {
    this.reviewerAuthorName = name;
    changeTrackingManager.setAuthorName(name);
  }
}
