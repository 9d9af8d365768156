/*
 * Keeps one shared flag telling whether a batch operation is open, reached through the single
 * instance. Start and end only set the flag: nested starts are not counted, so the first end
 * closes the batch. The field is volatile, so a thread reading the flag sees the last value
 * another thread wrote.
 */
package ro.dalvetec.exml.editor.xmleditor;

/**
 * Marks the time a batch operation (such as validating the units of the scenarios) runs, so that
 * the changes made to documents meanwhile are grouped. A batch started again while open stays one
 * batch: one end closes it.
 */
public class EditBatchManager {

  /**
   * The instance.
   */
  private static final EditBatchManager INSTANCE = new EditBatchManager();

  /**
   * <code>true</code> while a batch is open.
   */
  private volatile boolean inBatch;

  /**
   * @return The instance.
   */
  public static EditBatchManager getInstance() {
    return INSTANCE;
  }

  /**
   * Opens the batch, if not open.
   */
  public void startBatch() {
    // Setting an already open batch again changes nothing, which is why repeated starts stay one
    // batch.
    inBatch = true;
  }

  /**
   * Closes the batch.
   */
  public void endBatch() {
    inBatch = false;
  }

  /**
   * @return <code>true</code> while a batch is open.
   */
  public boolean isInBatch() {
    return inBatch;
  }
}
