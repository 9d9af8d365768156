/*
 * Maps the review requests of a web client (change tracking, accept and reject, comments, replies,
 * markers, done flags) onto one AuthorDocumentController2 and its review manager. Comments and
 * persistent markers share one path: findContentInterval widens the requested range through
 * expandInterval (to an enclosing delete change, then to an enclosing CDATA, comment or
 * processing-instruction node, then clamped to the root element end) and asks IntervalResolver
 * whether the result is usable. Reply and mark-as-done calls act only on insert, delete and
 * comment highlights that are ReviewHighlight instances, and do nothing for anything else.
 */
package ro.dalvetec.ecss.webapp.review;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.component.ui.actions.review.model.replies.ReviewHighlightFactory;
import ro.dalvetec.ecss.component.ui.actions.review.ReviewChangeUtil;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.highlights.CommentHighlight;
import ro.dalvetec.ecss.highlights.IntervalResolver;
import ro.dalvetec.ecss.highlight.ReviewHighlight;
import ro.dalvetec.ecss.webapp.WebappMessageSink;

/**
 * Implementation of the review controller for WebApp.
 */
public class ReviewControllerImpl implements ReviewController {
  /**
   * Only expandInterval logs here, when the common-parent lookup raises BadLocationException.
   */
  private static final Logger logger = LoggerFactory.getLogger(ReviewControllerImpl.class.getName());
  
  /**
   * Author controller.
   */
  private final AuthorDocumentController2 authorController;
  
  /**
   * The webapp message sink.
   */
  private final WebappMessageSink webappMessageSink;
  
  /**
   * Create a new implementation.
   * 
   * @param authorController The author view controller.
   * @param webappMessageSink The message sink.
   */
  public ReviewControllerImpl(AuthorDocumentController2 authorController, WebappMessageSink webappMessageSink) {
    // Every review operation reads or writes through this controller; the sink is used only by
    // addComment to report a location that cannot take a comment.
    this.authorController = authorController;
    this.webappMessageSink = webappMessageSink;
  }

  @Override
  public boolean isTrackingChanges() {
    // Reads the state through the document's review manager, while the other methods go through
    // the controller's own getReviewManager.
    return authorController.getDocument().getReviewManager().getChangeTrackingManager().isTrackingChanges();
  }

  @Override
  public void toggleTrackChanges() {
    // Sets the opposite of the current state, so two calls in a row restore the original setting.
    authorController.setTrackChanges(!isTrackingChanges());
  }

  @Override
  public AuthorPersistentHighlight[] getChangeHighlights() {
    return authorController.getReviewManager().getChangeTrackingManager().getChangeHighlights();
  }

  @Override
  public AuthorPersistentHighlight[] getAttributeChangeHighlights() {
    // The list from the change tracking manager is copied into an array; an empty list yields an
    // empty array.
    return authorController.getReviewManager().getChangeTrackingManager().getAttributeChangeHighlights(false)
        .toArray(new AuthorPersistentHighlight[0]);
  }

  @Override
  public AuthorPersistentHighlight[] getChangeHighlights(int startOffset, int endOffset) {
    // Range-limited lookup that findDeleteChangeHighlight also relies on to find a delete change
    // around a selection.
    return authorController.getReviewManager().getChangeTrackingManager().getChangeHighlights(startOffset, endOffset);
  }

  @Override
  public void accept(int startOffset, int endOffset) {
    // The last argument chooses the action: true accepts every change in the range, false (in
    // reject) rejects them.
    ReviewChangeUtil.acceptOrRejectRange(authorController, startOffset, endOffset, true);
  }

  @Override
  public void acceptSelection(int startOffset, int endOffset) {
    // endOffset is treated as exclusive and turned into an inclusive end; the final flag is true
    // only for a one-offset selection, e.g. start 10 and end 11 pass end 10 and true.
    ReviewChangeUtil.acceptOrRejectSelection(authorController, startOffset,
        endOffset-1, true, endOffset == startOffset+1);
  }

  @Override
  public void accept(AuthorPersistentHighlight changeHighlight) {
    // Highlights that are not ReviewHighlight instances are ignored without any message.
    if (changeHighlight instanceof ReviewHighlight) {
      ReviewChangeUtil.acceptOrRejectChange(authorController, (ReviewHighlight) changeHighlight, true);
    }
  }

  @Override
  public void reject(int startOffset, int endOffset) {
    // Same range handling as accept, with false selecting rejection.
    ReviewChangeUtil.acceptOrRejectRange(authorController, startOffset, endOffset, false);
  }

  @Override
  public void reject(AuthorPersistentHighlight changeHighlight) {
    if (changeHighlight instanceof ReviewHighlight) {
      ReviewChangeUtil.acceptOrRejectChange(authorController, (ReviewHighlight) changeHighlight, false);
    }
  }

  @Override
  public void rejectSelection(int startOffset, int endOffset) {
    // Uses the same exclusive-to-inclusive end conversion and one-offset flag as acceptSelection.
    ReviewChangeUtil.acceptOrRejectSelection(authorController, startOffset,
        endOffset-1, false, endOffset == startOffset+1);
  }

  @Override
  public void addComment(int startOffset, int endOffset, String comment) {
    // The error message is shown only when no resolvable interval was found for the requested
    // range.
    if (!addCommentOnSelection(startOffset, endOffset, comment)) {
      webappMessageSink.showMessage(
          new WebappMessage(WebappMessage.MESSAGE_TYPE_ERROR, "Comment cannot be inserted", "Invalid location", true));
    }
  }

  @Override
  public boolean addCommentOnSelection(int offset, int endOffset, String comment) {
    boolean commentAdded = false;
    // The comment is placed on the resolved interval, which may be wider than the requested
    // offsets.
    Optional<ContentInterval> optionalInterval = findContentInterval(offset, endOffset);

    if (optionalInterval.isPresent()) {
      ContentInterval interval = optionalInterval.get();
      authorController.addComment(
          interval.getStartOffset(), interval.getEndOffset(), comment);
      // true only means an interval was resolved and addComment returned without throwing.
      commentAdded = true;
    }
    return commentAdded;
  }

  @Override
  public AuthorPersistentHighlight addPersistentMarker(
      PersistentHighlightType highlightType, int startOffset, int endOffset,
      Map<String, String> properties) {
    
    AuthorPersistentHighlight marker = null;
    // When the range cannot be resolved no marker is added and null is returned, so callers must
    // handle null.
    Optional<ContentInterval> optionalInterval = findContentInterval(startOffset, endOffset);
    
    if (optionalInterval.isPresent()) {
      ContentInterval interval = optionalInterval.get();
      marker = authorController.addPersistentMarker(
          highlightType, 
          interval.getStartOffset(), 
          interval.getEndOffset(), 
          properties);
    }
    
    return marker;
  }

  /**
   * Find the valid content interval that contains the given selection.
   * 
   * @param offset Selection start.
   * @param endOffset Selection end.
   * @return A valid content interval that contains the given selection, or an empty optional.
   */
  private Optional<ContentInterval> findContentInterval(int offset, int endOffset) {
    // Widening happens before the resolvability check, so IntervalResolver only ever sees the
    // expanded bounds.
    ContentInterval expandedInterval = expandInterval(offset, endOffset);
    
    int startOffset = expandedInterval.getStartOffset();
    int endOffsert = expandedInterval.getEndOffset();
    Optional<ContentInterval> optionalResultInterval;
    
    // resolveInterval is called only after canResolveInterval accepted exactly the same arguments.
    if (IntervalResolver.canResolveInterval(
        authorController,
        authorController.getDocument(),
        authorController.getAuthorSchemaManager(),
        startOffset,
        endOffsert)) {
      
      int[] interval = IntervalResolver.resolveInterval(
          authorController,
          authorController.getDocument(),
          authorController.getAuthorSchemaManager(),
          startOffset,
          endOffsert);
      // The resolved array holds the start at index 0 and the end at index 1.
      optionalResultInterval = Optional.of(new ContentInterval(interval[0], interval[1]));
    } else {
      optionalResultInterval = Optional.empty();
    }
    return optionalResultInterval;
  }
  
  /**
   * Expand the interval to include the delete change that contains the selection.
   * Also take into account special parent nodes.
   * 
   * @param offset Selection offset.
   * @param endOffset Selection end offset.
   * @return The expanded content interval.
   */
  private ContentInterval expandInterval(
      int offset, int endOffset) {
    int expandedOffset = offset;
    int expandedEndOffset = endOffset;
    // Expand selection bounds to include delete changes texts
    AuthorPersistentHighlight deleteHighlight = findDeleteChangeHighlight(offset, endOffset);
    if (deleteHighlight != null) {
      expandedOffset = deleteHighlight.getStartOffset();
      // The highlight end is inclusive and the interval end is one past it, e.g. a delete change
      // over 20..25 yields 20..26.
      expandedEndOffset = deleteHighlight.getEndOffset()+1;
    }
    // Expand to special parent nodes.
    try {
      // The lookup uses the bounds already widened by a delete change, so a delete change inside a
      // comment node widens to the whole node.
      AuthorNode commonPatrentNode = findSpecialParentNode(expandedOffset, expandedEndOffset);
      if (commonPatrentNode != null) {
        expandedOffset = commonPatrentNode.getStartOffset();
        expandedEndOffset = commonPatrentNode.getEndOffset()+1;
      }
    } catch (BadLocationException e) {
      // On failure the delete-widened bounds are kept and only the error is logged.
      logger.error(e, e);
    }
    
    AuthorElement documentElement = authorController.getDocument().getRootElement();
    // The +1 steps above can push the end past the root element; it is clamped there, and the
    // start is lowered if needed so it never exceeds the end, e.g. root end 100 and bounds 98..101
    // give 98..100.
    if (expandedEndOffset > documentElement.getEndOffset()) {
      expandedEndOffset = documentElement.getEndOffset();
      expandedOffset = Math.min(expandedOffset, expandedEndOffset);
    }
    
    return new ContentInterval(expandedOffset, expandedEndOffset);
  }
  
  /**
   * Find a deleted change highlight which contains the given selection.
   * 
   * @param offset Selection offset.
   * @param endOffset Selection end offset.
   * @return The change highlight or <code>null</code> if not found.
   */
  private AuthorPersistentHighlight findDeleteChangeHighlight(int offset, int endOffset) {
    AuthorPersistentHighlight deleteHighlight = null;
    // Only highlights returned for this range are checked; a null result means no delete change is
    // found.
    AuthorPersistentHighlight[] changeHighlights = getChangeHighlights(offset, endOffset);
    if (changeHighlights != null) {
      for (AuthorPersistentHighlight authorPersistentHighlight : changeHighlights) {
        // A delete change qualifies when the selection starts inside it and ends at most one past
        // its inclusive end, matching the +1 used in expandInterval.
        if (authorPersistentHighlight.getType() == PersistentHighlightType.CHANGE_DELETE
            && offset >= authorPersistentHighlight.getStartOffset()
            && endOffset <= authorPersistentHighlight.getEndOffset() + 1) {
          deleteHighlight = authorPersistentHighlight;
          // When several delete changes qualify, the first in the returned order is used.
          break;
        }
      }
    }
    return deleteHighlight;
  }
  
  /**
   * Find the selection common parent node if it is of a special node type (3, 4 or 5).
   * 
   * @param offset Selection offset.
   * @param endOffset Selection end offset.
   * 
   * @return The special parent node or <code>null</code> if not found.
   * 
   * @throws BadLocationException Bad location.
   */
  private AuthorNode findSpecialParentNode(int offset, int endOffset) throws BadLocationException {
    AuthorDocument authorDocumentNode = authorController.getAuthorDocumentNode();
    // The common parent is taken for the bounds passed in, which may already be widened.
    AuthorNode commonParentNode = authorController.getCommonParentNode(authorDocumentNode, offset, endOffset);
    
    // Only CDATA, comment and processing-instruction nodes count; any other common parent gives
    // null, so no widening happens.
    boolean isSpecialNode = (commonParentNode.getType() == AuthorNode.NODE_TYPE_CDATA
        || commonParentNode.getType() == AuthorNode.NODE_TYPE_COMMENT
        || commonParentNode.getType() == AuthorNode.NODE_TYPE_PI);
    return isSpecialNode ? commonParentNode : null;
  }

  @Override
  public void removeComment(AuthorPersistentHighlight commentHighlight) {
    // The highlight must be a CommentHighlight; the unchecked cast throws ClassCastException for
    // any other kind.
    authorController.removeComment((CommentHighlight) commentHighlight);
  }

  @Override
  public void editComment(AuthorPersistentHighlight commentHighlight, String comment) {
    // Comment and custom highlights are edited as comment highlights; every other type, such as a
    // change, gets its comment edited by start offset.
    if (commentHighlight.getType() == PersistentHighlightType.COMMENT
        || commentHighlight.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT) {
      authorController.editComment((CommentHighlight) commentHighlight, comment);
    } else {
      authorController.editChangeComment(commentHighlight.getStartOffset(), comment);
    }
  }

  @Override
  public void setReviewerAuthorName(String reviewerName) {
    authorController.getReviewManager().setReviewerAuthorName(reviewerName);
  }

  @Override
  public String getReviewerAuthorName() {
    return authorController.getReviewManager().getReviewerAuthorName();
  }

  @Override
  public List<AuthorPersistentHighlight> getAllHighlights() {
    List<AuthorPersistentHighlight> highlightList = new ArrayList<AuthorPersistentHighlight>();
    
    // The result lists comments and replies first, then all change highlights.
    List<? extends AuthorPersistentHighlight> commentAndReplies = authorController.getReviewManager()
        .getCommentManager()
        .getHighlights(false);
    // Add change highlights also
    List<? extends AuthorPersistentHighlight> changesHighlights = authorController.getReviewManager()
        .getChangeTrackingManager()
        .getAllChangeHighlights();
    
    highlightList.addAll(commentAndReplies);
    highlightList.addAll(changesHighlights);
    
    return highlightList;
  }

  @Override
  public Integer getAuthorNumber(String authorName) {
    return authorController.getReviewManager().getAuthorNumbering().getAuthorNumber(authorName);
  }

  @Override
  public void addReply(String reply, AuthorPersistentHighlight highlightToReplyTo) {
    PersistentHighlightType highlightType = highlightToReplyTo.getType();

    // Replies are allowed only on tracked insertions, tracked deletions and comments.
    boolean isCommentOrChange = highlightType == PersistentHighlightType.CHANGE_INSERT
        || highlightType == PersistentHighlightType.CHANGE_DELETE
        || highlightType == PersistentHighlightType.COMMENT;
    
    if(isCommentOrChange && highlightToReplyTo instanceof ReviewHighlight) {
      // The reply is attached to the target chosen by ReviewHighlightFactory, which may differ
      // from the highlight passed in.
      ReviewHighlight commentHighlight = ReviewHighlightFactory.getReplyTarget(
          authorController.getReviewManager(), (ReviewHighlight) highlightToReplyTo);
      authorController.addReply(commentHighlight, reply);
    }
  }

  @Override
  public void addReply(Map<String, String> reply, AuthorPersistentHighlight highlightToReplyTo) {
    PersistentHighlightType highlightType = highlightToReplyTo.getType();
    
    boolean isCommentOrChange = highlightType == PersistentHighlightType.CHANGE_INSERT
        || highlightType == PersistentHighlightType.CHANGE_DELETE
        || highlightType == PersistentHighlightType.COMMENT;
    
    if (isCommentOrChange && highlightToReplyTo instanceof ReviewHighlight) {
      ReviewHighlight origHighlight = (ReviewHighlight) highlightToReplyTo;
      // The parent ID of the highlight replied to takes precedence over the one in the map
      String origReviewHighlightParentID = origHighlight.getParentId();
      String parentIDFromMap = reply.get("parentID");
      if(origReviewHighlightParentID != null && !origReviewHighlightParentID.equals(parentIDFromMap)) {
        // The map is copied before the put, so the caller's map is never changed, even if it
        // cannot be modified; when the highlight has no parent ID the map is used as given.
        reply = new LinkedHashMap<>(reply);
        reply.put("parentID", origReviewHighlightParentID);
      }
      // Unlike the String overload, this passes the highlight itself rather than a target looked
      // up through ReviewHighlightFactory.
      authorController.addReplyProperties(origHighlight, reply);
    }
  }

  @Override
  public void toggleMarkAsDone(AuthorPersistentHighlight highlight) {
    PersistentHighlightType highlightType = highlight.getType();
    
    boolean isCommentOrChange = highlightType == PersistentHighlightType.CHANGE_INSERT
        || highlightType == PersistentHighlightType.CHANGE_DELETE
        || highlightType == PersistentHighlightType.COMMENT;

    if(isCommentOrChange && highlight instanceof ReviewHighlight) {
      boolean markAsDone = ((ReviewHighlight) highlight).isDone();
      // Flips the done state read just above, so calling twice restores it.
      authorController.setMarkedAsDone((ReviewHighlight) highlight, !markAsDone);
    }
  }
}
