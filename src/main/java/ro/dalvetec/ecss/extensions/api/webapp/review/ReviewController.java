package ro.dalvetec.ecss.extensions.api.webapp.review;

import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;

/**
 * The review (track changes and comments) operations of a document opened in the web author.
 */
public interface ReviewController {
  /**
   * @return <code>true</code> if the edits are recorded as tracked changes.
   */
  boolean isTrackingChanges();

  /**
   * Switches the recording of tracked changes on or off.
   */
  void toggleTrackChanges();

  /**
   * @return The tracked changes of the content.
   */
  AuthorPersistentHighlight[] getChangeHighlights();

  /**
   * @return The tracked attribute changes.
   */
  AuthorPersistentHighlight[] getAttributeChangeHighlights();

  /**
   * @param startOffset The start of a range.
   * @param endOffset The end of the range.
   * @return The tracked changes that touch the range.
   */
  AuthorPersistentHighlight[] getChangeHighlights(int startOffset, int endOffset);

  /**
   * Accepts the tracked changes of a range.
   *
   * @param startOffset The start of the range.
   * @param endOffset The end of the range.
   */
  void accept(int startOffset, int endOffset);

  /**
   * Accepts the tracked changes of a selection.
   *
   * @param startOffset The start of the selection.
   * @param endOffset The end of the selection (exclusive).
   */
  void acceptSelection(int startOffset, int endOffset);

  /**
   * @param changeHighlight A tracked change to accept.
   */
  void accept(AuthorPersistentHighlight changeHighlight);

  /**
   * Rejects the tracked changes of a range.
   *
   * @param startOffset The start of the range.
   * @param endOffset The end of the range.
   */
  void reject(int startOffset, int endOffset);

  /**
   * @param changeHighlight A tracked change to reject.
   */
  void reject(AuthorPersistentHighlight changeHighlight);

  /**
   * Rejects the tracked changes of a selection.
   *
   * @param startOffset The start of the selection.
   * @param endOffset The end of the selection (exclusive).
   */
  void rejectSelection(int startOffset, int endOffset);

  /**
   * Adds a comment, or tells the user that it cannot be added there.
   *
   * @param startOffset The start of the commented range.
   * @param endOffset The end of the commented range.
   * @param comment The comment.
   */
  void addComment(int startOffset, int endOffset, String comment);

  /**
   * Adds a comment on a selection.
   *
   * @param offset The start of the selection.
   * @param endOffset The end of the selection.
   * @param comment The comment.
   * @return <code>true</code> if the comment was added.
   */
  boolean addCommentOnSelection(int offset, int endOffset, String comment);

  /**
   * Adds a persistent marker.
   *
   * @param highlightType The type of the marker.
   * @param startOffset The start of the range.
   * @param endOffset The end of the range.
   * @param properties The properties of the marker.
   * @return The marker, <code>null</code> if the range cannot hold one.
   */
  AuthorPersistentHighlight addPersistentMarker(PersistentHighlightType highlightType, int startOffset,
      int endOffset, Map<String, String> properties);

  /**
   * @param commentHighlight A comment to remove.
   */
  void removeComment(AuthorPersistentHighlight commentHighlight);

  /**
   * @param commentHighlight A comment or a tracked change.
   * @param comment Its new comment.
   */
  void editComment(AuthorPersistentHighlight commentHighlight, String comment);

  /**
   * @param reviewerName The name the review edits are made under.
   */
  void setReviewerAuthorName(String reviewerName);

  /**
   * @return The name the review edits are made under.
   */
  String getReviewerAuthorName();

  /**
   * @return The comments with their replies, then the tracked changes.
   */
  List<AuthorPersistentHighlight> getAllHighlights();

  /**
   * @param authorName An author of review edits.
   * @return The number of the author, used to pick its color.
   */
  Integer getAuthorNumber(String authorName);

  /**
   * @param reply The text of a reply.
   * @param highlightToReplyTo The comment or change replied to.
   */
  void addReply(String reply, AuthorPersistentHighlight highlightToReplyTo);

  /**
   * @param reply The properties of a reply.
   * @param highlightToReplyTo The comment or change replied to.
   */
  void addReply(Map<String, String> reply, AuthorPersistentHighlight highlightToReplyTo);

  /**
   * @param highlight A comment or change to mark as done, or as not done.
   */
  void toggleMarkAsDone(AuthorPersistentHighlight highlight);
}
