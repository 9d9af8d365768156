/*
 * Wraps a CancellableTimerTask so the wrapper can be scheduled on its own. A cancel listener links
 * the two: it is registered in the constructor and removed when the wrapper runs or is cancelled.
 */
package ro.dalvetec.ui.application;

/**
 * Timer task that runs another task. Cancelling the wrapped task cancels this one too, so a
 * wrapper that is already scheduled does not run a cancelled task.
 */
public class DelegatingTimerTask extends CancellableTimerTask {

  /**
   * The wrapped task.
   */
  private final CancellableTimerTask delegate;

  /**
   * Cancels this wrapper when the wrapped task is cancelled.
   */
  private final CancelListener delegateCancelListener = this::cancel;

  /**
   * @param delegate The wrapped task.
   */
  public DelegatingTimerTask(CancellableTimerTask delegate) {
    this.delegate = delegate;
    // The listener is kept in a field so the very same object can be removed later; each
    // evaluation of this::cancel creates a new object that removal would not match.
    delegate.addCancelListener(delegateCancelListener);
  }

  /**
   * Runs the wrapped task.
   */
  @Override
  protected void runTask() {
    // This wrapper runs only once.
    delegate.removeCancelListener(delegateCancelListener);
    delegate.runTask();
  }

  /**
   * @see ro.dalvetec.ui.application.CancellableTimerTask#cancel()
   */
  @Override
  public boolean cancel() {
    // The listener is removed before cancelling, so the wrapped task no longer holds a wrapper
    // that is finished.
    delegate.removeCancelListener(delegateCancelListener);
    return super.cancel();
  }
}
