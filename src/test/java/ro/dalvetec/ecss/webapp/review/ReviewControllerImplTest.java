/*
 * Builds a document controller over a small DITA topic, wraps it in the web author's document
 * model, and drives its review controller. A comment outside the root element is refused with a
 * message. A comment over the title gets a reply and is marked done. Track changes is toggled on
 * and off before an insertion is recorded and rejected. Messages raised by the controller are
 * collected with takeMessages.
 */
package ro.dalvetec.ecss.webapp.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;
import ro.dalvetec.ecss.webapp.AuthorDocumentModelImpl;

/**
 * The review controller of the web author over a document: comments, replies and tracked changes.
 */
public class ReviewControllerImplTest {

  @Test
  public void commentsRepliesAndTrackedChanges() throws Exception {
    AuthorDocumentControllerImpl controller = new AuthorDocumentControllerImpl(new URL("file:/t.dita"),
        new StringReader("<topic id=\"t\"><title>Title</title></topic>"));
    // The review controller of the document's editing model, as the web author reaches it.
    AuthorDocumentModelImpl model = new AuthorDocumentModelImpl(controller, new URL("file:/t.dita"),
        ETagDataRecord.ETAG_DATA_NOT_CAPTURED, new HashMap<String, Object>());
    ReviewController review = model.getReviewController();

    // Outside the root element: the user is told, nothing is added.
    review.addComment(100, 120, "c");
    // Offset 100 lies past the end of this short document, so the comment is refused and a single
    // message is queued with type 2.
    List<WebappMessage> shown = model.takeMessages();
    assertEquals(1, shown.size());
    assertEquals("Invalid location", shown.get(0).getMessage());
    assertEquals(2, shown.get(0).getType());

    // "Title" is at 3..7.
    review.addComment(3, 7, "Check this");
    // No highlight existed before, so the first one is the new comment.
    AuthorPersistentHighlight comment = review.getAllHighlights().get(0);
    assertEquals(PersistentHighlightType.COMMENT, comment.getType());
    review.addReply("Done", comment);
    review.toggleMarkAsDone(comment);
    // The reply is a highlight of its own, which makes two.
    assertEquals(2, review.getAllHighlights().size());
    // Marking as done stores "true" in the comment's "done" property.
    assertEquals("true", comment.getClonedProperties().get("done"));

    review.toggleTrackChanges();
    review.toggleTrackChanges();
    // Two toggles bring tracking back to where it began, which this check shows is off.
    assertFalse(review.isTrackingChanges());
    review.toggleTrackChanges();
    // Offset 8 directly follows "Title" (3..7), so " more" goes at the end of the title text and
    // is recorded as one tracked change.
    controller.insertText(8, " more");
    assertEquals(1, review.getChangeHighlights().length);
    review.reject(review.getChangeHighlights()[0]);
    assertEquals(0, review.getChangeHighlights().length);
    // Rejecting removes the insertion, so "Title" is again followed directly by the \0 character
    // in the content.
    assertTrue(controller.getContentCharSequence().toString().contains("Title\0"));
  }
}
