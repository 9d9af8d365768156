/*
 * Holds what a comparison run needs: the two sides, the options, an optional post-processor and
 * the cached result of the last run. setDocuments and setTexts both end in setInputs, which also
 * drops the cached result. getDifferences then runs performDiff once and hands out copies, while
 * run always runs it again. cancel may come from another thread; the running comparison polls it
 * through checkCanceled, which turns it into a DiffException, and reports progress through tick
 * and setProgress.
 */
package ro.dalvetec.diff.factory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;

import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.dom.input.DocumentInput;
import ro.dalvetec.diff.dom.input.SyntaxDocumentInput;
import ro.dalvetec.diff.processing.PostProcessor;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.files.TextContainer;
import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * A comparison algorithm: it is given the two sides and the diff options, then finds the
 * differences. It follows its own progress and can be cancelled.
 */
public abstract class DiffAlgorithm implements ProgressMonitor {

  /**
   * The left side.
   */
  protected DiffContainer left;
  /**
   * The right side.
   */
  protected DiffContainer right;
  /**
   * The diff options.
   */
  protected DiffInfo info = new DiffInfo();
  /**
   * Processes the differences before they are returned, may be <code>null</code>.
   */
  protected PostProcessor postProcessor;
  /**
   * The differences found by the last run, <code>null</code> before a run.
   */
  private List<DiffEntry> result;
  /**
   * volatile, so a cancel made on another thread is seen by the thread that runs the comparison.
   */
  private volatile boolean canceled;
  /**
   * volatile for the same reason: the comparison writes it and getProgress may read it from
   * another thread.
   */
  private volatile int progress;
  private long ticks;

  /**
   * Sets the documents to compare.
   *
   * @param leftDocument The left document.
   * @param leftLabel The name of the left document.
   * @param rightDocument The right document.
   * @param rightLabel The name of the right document.
   * @param diffInfo The diff options.
   */
  public void setDocuments(SyntaxDocumentBase leftDocument, String leftLabel, SyntaxDocumentBase rightDocument,
      String rightLabel, DiffInfo diffInfo) {
    // Each editor document is wrapped in a TextContainer, a null one stays null, and both document
    // inputs are null.
    setInputs(container(leftDocument), null, container(rightDocument), null, diffInfo);
  }

  private static DiffContainer container(SyntaxDocumentBase document) {
    return document == null ? null : new TextContainer((Document) document);
  }

  /**
   * Sets the texts to compare.
   *
   * @param leftText The left text.
   * @param rightText The right text.
   * @param diffInfo The diff options.
   */
  public void setTexts(String leftText, String rightText, DiffInfo diffInfo) {
    TextContainer l = new TextContainer(leftText);
    TextContainer r = new TextContainer(rightText);
    // Each string becomes one container, used both as the text side and as the source of a
    // SyntaxDocumentInput named "left" or "right", so both views read the same text.
    setInputs(l, new SyntaxDocumentInput(l, "left"), r, new SyntaxDocumentInput(r, "right"), diffInfo);
  }

  /**
   * Sets the sides to compare.
   *
   * @param leftTarget The left text.
   * @param leftInput The left document input (used by the XML algorithms), may be
   *          <code>null</code>.
   * @param rightTarget The right text.
   * @param rightInput The right document input, may be <code>null</code>.
   * @param diffInfo The diff options.
   */
  public void setInputs(DiffContainer leftTarget, DocumentInput leftInput, DiffContainer rightTarget,
      DocumentInput rightInput, DiffInfo diffInfo) {
    this.left = leftTarget;
    this.right = rightTarget;
    // A null is replaced with fresh defaults, as in the field's initial value, so algorithms never
    // read null options.
    this.info = diffInfo != null ? diffInfo : new DiffInfo();
    // Dropping the cache makes the next getDifferences compare the new sides instead of returning
    // the old differences.
    this.result = null;
  }

  /**
   * Finds the differences of the two sides.
   *
   * @return The differences, in document order.
   * @throws DiffException If the comparison failed or was cancelled.
   * @throws CannotHandleException If the algorithm cannot handle a document.
   */
  public abstract List<DiffEntry> performDiff() throws DiffException, CannotHandleException;

  /**
   * @return The differences of the last run; the comparison runs if it did not run yet.
   * @throws DiffException If the comparison failed.
   * @throws CannotHandleException If the algorithm cannot handle a document.
   */
  public List<Difference> getDifferences() throws DiffException, CannotHandleException {
    // Only null starts a run, so an empty list from a finished run is reused as it is.
    if (result == null) {
      result = performDiff();
    }
    // A fresh list is returned on each call, so changing it leaves the cached differences
    // untouched; each DiffEntry goes in as a Difference.
    return new ArrayList<Difference>(result);
  }

  /**
   * Runs the comparison and keeps its result for {@link #getDifferences()}.
   *
   * @return The differences.
   * @throws DiffException If the comparison failed.
   * @throws CannotHandleException If the algorithm cannot handle a document.
   */
  public List<DiffEntry> run() throws DiffException, CannotHandleException {
    // Unlike getDifferences, this always runs again and returns the cached list itself, not a
    // copy.
    result = performDiff();
    return result;
  }

  /**
   * @param postProcessor Processes the differences before they are returned.
   */
  public void setPostProcessor(PostProcessor postProcessor) {
    this.postProcessor = postProcessor;
  }

  /**
   * Forgets the compared sides.
   */
  public void dispose() {
    left = null;
    right = null;
    // With the result cleared, a later getDifferences calls performDiff again, now with both sides
    // null.
    result = null;
  }

  /**
   * @return The algorithm code of this algorithm (1 characters ... 6 XML accurate).
   */
  public int getMode() {
    return DiffAlgorithmFactory.getModeIndex(DiffAlgorithmFactory.getModeName(this));
  }

  /**
   * Cancels the running comparison.
   */
  public void cancel() {
    canceled = true;
  }

  /**
   * @return <code>true</code> if the comparison was cancelled.
   */
  public boolean isCanceled() {
    return canceled;
  }

  /**
   * @throws DiffException If the comparison was cancelled.
   */
  public void checkCanceled() throws DiffException {
    if (canceled) {
      // Cancellation becomes an exception, so a run stops at its next check instead of returning
      // differences.
      throw new DiffException("The comparison was cancelled.");
    }
  }

  @Override
  public void tick() {
    ticks++;
  }

  @Override
  public void setProgress(int percent) {
    progress = percent;
  }

  /**
   * @return The progress, 0 to 100.
   */
  public int getProgress() {
    return progress;
  }

  /**
   * @return The number of processed units of work.
   */
  public long getTicks() {
    return ticks;
  }
}
