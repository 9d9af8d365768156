/*
 * Copies content between the two documents of a comparison in two steps. copyPromise finds the
 * differences of the model that a source range covers and takes a fragment of the source range
 * from first right away. The returned Promise holds those differences and a Completion that later
 * deletes the target range of second and inserts the fragment there. sourceSide, LEFT by default,
 * chooses which interval of each difference is matched against the source range.
 */
package ro.dalvetec.diff.merge.api;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/**
 * Copies content between the two documents of a comparison: a copy is first promised (the
 * differences it covers are known), then completed (the target range is replaced by the source
 * content). Promises made from the end of the document towards its start can be completed in
 * any order.
 */
public class MergeController {

  /**
   * Turns off the automatic ID generation and the smart paste of a document, so that content
   * copied between compared documents is taken as it is.
   *
   * @param controller The controller of the document.
   */
  public static void disableAutoIDGenerationAndSmartPaste(
      ro.dalvetec.ecss.controller.AuthorDocumentControllerBase controller) {
    controller.setAutoIDGenerationEnabled(false);
    controller.setSmartPasteEnabled(false);
  }

  /**
   * A promised copy.
   */
  public static class Promise {
    /**
     * The differences the copy covers.
     */
    public final List<Difference> copiedDiffs;
    /**
     * Makes the copy.
     */
    public final Completion completion;

    Promise(List<Difference> copiedDiffs, Completion completion) {
      this.copiedDiffs = copiedDiffs;
      this.completion = completion;
    }
  }

  /**
   * The work of a promised copy.
   */
  public interface Completion {
    /**
     * Copies the content.
     *
     * @throws BadLocationException If the ranges are no longer in the documents.
     */
    void complete() throws BadLocationException;
  }

  private final DiffModel model;
  private final AuthorDocumentController2 first;
  private final AuthorDocumentController2 second;
  /**
   * Only decides which side's intervals copyPromise matches; the fragment is always taken from
   * first and written into second.
   */
  private IntervalsPair.Side sourceSide = IntervalsPair.Side.LEFT;

  /**
   * Constructor.
   *
   * @param model The differences.
   * @param first The document of the source side (the right one by default).
   * @param second The other document.
   */
  public MergeController(DiffModel model, AuthorDocumentController2 first, AuthorDocumentController2 second) {
    this.model = model;
    this.first = first;
    this.second = second;
  }

  /**
   * @param side The side the content is copied from.
   */
  public void setSourceSide(IntervalsPair.Side side) {
    this.sourceSide = side;
  }

  public IntervalsPair.Side getSourceSide() {
    return sourceSide;
  }

  /**
   * Promises the copy of a source range over a target range.
   *
   * @param source The source range.
   * @param target The target range.
   * @param wholeNodes <code>true</code> to copy whole nodes only.
   * @return The promise.
   * @throws BadLocationException If the source range is not in the source document.
   */
  public Promise copyPromise(ContentInterval source, ContentInterval target, boolean wholeNodes)
      throws BadLocationException {
    List<Difference> covered = new ArrayList<>();
    // A difference is covered when its source-side interval lies wholly in the source range and
    // its target-side start lies in the target range, both ends included; the model itself is not
    // changed here.
    IntervalsPair.Side targetSide = sourceSide == IntervalsPair.Side.LEFT ? IntervalsPair.Side.RIGHT : IntervalsPair.Side.LEFT;
    for (Difference d : model.getDiffs()) {
      int s = sourceSide == IntervalsPair.Side.LEFT ? d.getLeftIntervalStart() : d.getRightIntervalStart();
      int e = sourceSide == IntervalsPair.Side.LEFT ? d.getLeftIntervalEnd() : d.getRightIntervalEnd();
      int ts = targetSide == IntervalsPair.Side.LEFT ? d.getLeftIntervalStart() : d.getRightIntervalStart();
      if (s >= source.getStartOffset() && e <= source.getEndOffset() && ts >= target.getStartOffset()
          && ts <= target.getEndOffset()) {
        covered.add(d);
      }
    }
    // Offsets are end-exclusive in the intervals and inclusive in the controller calls, hence the
    // -1: a source [10, 15) copies offsets 10 to 14. The fragment is taken now, so later edits of
    // first do not change what is inserted; an empty source gives no fragment and the completion
    // only deletes.
    final AuthorDocumentFragment fragment = source.getLength() > 0
        ? first.createDocumentFragment(source.getStartOffset(), source.getEndOffset() - 1) : null;
    // Uses the target offsets captured at promise time. Completing moves every later offset of
    // second by the source length minus the target length, e.g. +2 for 5 chars over 3, while
    // offsets before the target start stay put.
    Completion completion = () -> {
      if (target.getLength() > 0) {
        second.delete(target.getStartOffset(), target.getEndOffset() - 1);
      }
      if (fragment != null) {
        second.insertFragment(target.getStartOffset(), fragment);
      }
    };
    return new Promise(covered, completion);
  }
}
