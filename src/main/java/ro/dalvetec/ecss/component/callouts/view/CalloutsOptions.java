/*
 * Mutable holder of the display settings for the callouts panel, read and written through plain
 * getter and setter pairs. By default every kind of callout and the connecting lines are on, the
 * review time is off and the width is 250 pixels.
 */
package ro.dalvetec.ecss.component.callouts.view;

/**
 * What the callouts beside the Author page show: comments, insertions and deletions, the review
 * time, the lines to their anchors, and how wide they are.
 */
public class CalloutsOptions {

  /**
   * <code>true</code> to show the deletions.
   */
  private boolean showDeletions = true;

  /**
   * <code>true</code> to show the insertions.
   */
  private boolean showInsertions = true;

  /**
   * <code>true</code> to show the review time.
   */
  private boolean showReviewTime;

  /**
   * <code>true</code> to draw the lines to the anchors.
   */
  private boolean showConnectingLines = true;

  /**
   * <code>true</code> to show the comments.
   */
  private boolean showComments = true;

  /**
   * The callouts width, in pixels.
   */
  private int calloutsWidth = 250;

  /**
   * @return <code>true</code> to show the deletions.
   */
  public boolean isShowDeletions() {
    return showDeletions;
  }

  /**
   * @param showDeletions <code>true</code> to show the deletions.
   */
  public void setShowDeletions(boolean showDeletions) {
    // Each setter only stores the flag; nothing is notified, so code that already read the options
    // must read them again to see a change.
    this.showDeletions = showDeletions;
  }

  /**
   * @return <code>true</code> to show the insertions.
   */
  public boolean isShowInsertions() {
    return showInsertions;
  }

  /**
   * @param showInsertions <code>true</code> to show the insertions.
   */
  public void setShowInsertions(boolean showInsertions) {
    this.showInsertions = showInsertions;
  }

  /**
   * @return <code>true</code> to show the review time.
   */
  public boolean isShowReviewTime() {
    return showReviewTime;
  }

  /**
   * @param showReviewTime <code>true</code> to show the review time.
   */
  public void setShowReviewTime(boolean showReviewTime) {
    // Unlike the other flags this one starts as false, since its field has no initializer.
    this.showReviewTime = showReviewTime;
  }

  /**
   * @return <code>true</code> to draw the lines to the anchors.
   */
  public boolean isShowConnectingLines() {
    return showConnectingLines;
  }

  /**
   * @param showConnectingLines <code>true</code> to draw the lines to the anchors.
   */
  public void setShowConnectingLines(boolean showConnectingLines) {
    this.showConnectingLines = showConnectingLines;
  }

  /**
   * @return <code>true</code> to show the comments.
   */
  public boolean isShowComments() {
    return showComments;
  }

  /**
   * @param showComments <code>true</code> to show the comments.
   */
  public void setShowComments(boolean showComments) {
    this.showComments = showComments;
  }

  /**
   * @return The callouts width, in pixels.
   */
  public int getCalloutsWidth() {
    return calloutsWidth;
  }

  /**
   * @param calloutsWidth The callouts width, in pixels.
   */
  public void setCalloutsWidth(int calloutsWidth) {
    // Stored as given, with no check, so zero or negative widths are kept as they are.
    this.calloutsWidth = calloutsWidth;
  }
}
