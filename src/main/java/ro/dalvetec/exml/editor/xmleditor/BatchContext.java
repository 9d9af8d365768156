/*
 * Counts the documents of a batch validation and reports when each full batch ends, so that caches
 * can be dropped at that point. One instance is shared by the whole batch.
 */
package ro.dalvetec.exml.editor.xmleditor;

/**
 * State shared by the documents of one batch validation: how many documents are validated before
 * the parser caches are dropped, and how many were validated so far.
 */
public class BatchContext {

  private final int batchSize;
  private int validatedCount;

  /**
   * @param batchSize How many documents are validated before the caches are dropped.
   */
  public BatchContext(int batchSize) {
    this.batchSize = batchSize;
  }

  /**
   * @return How many documents are validated before the caches are dropped.
   */
  public int getBatchSize() {
    return batchSize;
  }

  /**
   * Counts one more validated document.
   *
   * @return <code>true</code> when a batch was completed and the caches should be dropped.
   */
  public synchronized boolean documentValidated() {
    validatedCount++;
    // With a batch size of 3, the 3rd, 6th and 9th calls return true. A size of zero or less never
    // returns true. The method is synchronized so that concurrent validations do not lose counts.
    return batchSize > 0 && validatedCount % batchSize == 0;
  }
}
