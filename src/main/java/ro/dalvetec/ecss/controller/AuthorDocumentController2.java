package ro.dalvetec.ecss.controller;

import java.util.Map;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.changetracking.TrackedChangesManager;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.ReferenceSupport;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.highlight.ReviewHighlight;
import ro.dalvetec.ecss.review.ReviewManager;

/**
 * The document controller of the Author editing engine: the API controller with the engine's
 * document, its component, its review (track changes and comments) and selection.
 */
public interface AuthorDocumentController2 extends AuthorDocumentController {

  /**
   * @return The engine document.
   */
  AuthorDomDocument getDocument();

  /**
   * @return The engine document that anchors are resolved in.
   */
  AuthorDomDocument getModel();

  /**
   * @return The editing component that shows the document.
   */
  AuthorComponent getAuthorComponent();

  /**
   * @return The review manager: tracked changes, comments, reviewer.
   */
  ReviewManager getReviewManager();

  /**
   * @return The manager of the tracked changes.
   */
  TrackedChangesManager getChangeTrackingManager();

  /**
   * @param document The document.
   * @param startOffset The interval start.
   * @param endOffset The interval end.
   * @return The deepest node that holds the whole interval.
   * @throws BadLocationException When an offset is outside the document.
   */
  AuthorNode getCommonParentNode(AuthorDocument document, int startOffset, int endOffset) throws BadLocationException;

  /**
   * Selects an interval and moves the caret to its end.
   *
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   */
  void selectRange(int startOffset, int endOffset);

  /**
   * @param fragment A fragment.
   * @param indent <code>true</code> to indent the XML.
   * @return The XML of the fragment.
   * @throws BadLocationException When the fragment content cannot be read.
   */
  String serializeFragment(AuthorDocumentFragment fragment, boolean indent) throws BadLocationException;

  /**
   * Turns the tracking of changes on or off, without changing the option.
   *
   * @param active <code>true</code> to track changes.
   */
  void setChangeTrackingActive(boolean active);

  /**
   * Turns the tracking of changes on or off for the document.
   *
   * @param trackChanges <code>true</code> to track changes.
   */
  void setTrackChanges(boolean trackChanges);

  /**
   * @return <code>true</code> while changes are tracked.
   */
  boolean isTrackingChanges();

  /**
   * Adds a persistent highlight.
   *
   * @param type The kind of highlight.
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param properties The highlight properties.
   * @return The highlight.
   */
  AuthorPersistentHighlight addPersistentHighlight(PersistentHighlightType type, int startOffset, int endOffset,
      Map<String, String> properties);

  /**
   * Adds a persistent marker (a comment or a custom highlight).
   *
   * @param type The kind of highlight.
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param properties The highlight properties.
   * @return The marker.
   */
  AuthorPersistentHighlight addPersistentMarker(PersistentHighlightType type, int startOffset, int endOffset,
      Map<String, String> properties);

  /**
   * Removes a persistent highlight.
   *
   * @param highlight The highlight.
   * @return <code>true</code> when it was removed.
   */
  boolean removePersistentHighlight(AuthorPersistentHighlight highlight);

  /**
   * Removes a review highlight.
   *
   * @param highlight The highlight.
   */
  void removeHighlight(ReviewHighlight highlight);

  /**
   * Adds a comment.
   *
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   * @param comment The comment text.
   * @return The comment highlight.
   */
  ReviewHighlight addComment(int startOffset, int endOffset, String comment);

  /**
   * Removes a comment with its replies.
   *
   * @param comment The comment.
   */
  void removeComment(ro.dalvetec.ecss.highlights.CommentHighlight comment);

  /**
   * Changes the text of a comment.
   *
   * @param comment The comment.
   * @param text The new text.
   */
  void editComment(ro.dalvetec.ecss.highlights.CommentHighlight comment, String text);

  /**
   * Changes the comment of the tracked change at an offset.
   *
   * @param offset The offset of the change.
   * @param comment The comment text.
   */
  void editChangeComment(int offset, String comment);

  /**
   * Adds a reply to a comment or change.
   *
   * @param highlight The comment or change.
   * @param reply The reply text.
   * @return The reply highlight.
   */
  ReviewHighlight addReply(ReviewHighlight highlight, String reply);

  /**
   * Adds a reply with its properties to a comment or change.
   *
   * @param highlight The comment or change.
   * @param replyProperties The reply properties.
   * @return The reply highlight.
   */
  ReviewHighlight addReplyProperties(ReviewHighlight highlight, Map<String, String> replyProperties);

  /**
   * Marks a comment or change as done, or not done.
   *
   * @param highlight The comment or change.
   * @param done <code>true</code> for done.
   */
  void setMarkedAsDone(ReviewHighlight highlight, boolean done);

  /**
   * @return The undo manager of the document edits.
   */
  javax.swing.undo.UndoManager getUndoManager();

  /**
   * @param enabled <code>false</code> to stop notifying the listeners of the changes, for example
   *          while a document is loaded.
   */
  void setNotificationsEnabled(boolean enabled);

  /**
   * @return The support that expands the references of the document.
   */
  ReferenceSupport getReferenceSupport();
}
