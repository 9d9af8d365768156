package ro.dalvetec.ui.application;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimerTask that notifies its cancel listeners when cancel() is called.
 * @see ro.dalvetec.ui.application.CancellableTimerTask#cancel()
 *
 */
public abstract class CancellableTimerTask extends TimerTask {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(CancellableTimerTask.class.getName());
  
  /**
   * Cancel listeners list.
   */
  private List<CancelListener> cancelListeners;
  
  /**
   * @see java.util.TimerTask#run()
   */
  @Override
  public final void run() {
    // Throwable is caught because an exception escaping run would cancel the whole Timer and its
    // other tasks.
    try {
      runTask();
    } catch (Throwable t) {
      logger.fatal(t, t);
    }
  }
  
  /**
   * Same logic as {@link TimerTask#run()}
   */
  protected abstract void runTask();
  
  /**
   * @see java.util.TimerTask#cancel()
   */
  @Override
  public boolean cancel() {
    // Listeners are notified even when super.cancel returns false, and again on every repeated
    // call.
    boolean cancelled = super.cancel();
    if (cancelListeners != null) {
      // Listeners run in the order they were added. A listener added twice is called twice.
      for (int i = 0; i < cancelListeners.size(); i++) {
        CancelListener cancelListener = cancelListeners.get(i);
        cancelListener.onCancel();
      }
    }
    return cancelled;
  }
  
  /**
   * Adds a cancel listener.
   * @param cancelListener Cancel listener.
   */
  public void addCancelListener(CancelListener cancelListener) {
    // The list is created lazily, so tasks that have no listeners allocate nothing.
    if (cancelListeners == null) {
      cancelListeners = new ArrayList<CancelListener>();
    }
    cancelListeners.add(cancelListener);
  }
  
  /**
   * Removes a cancel listener.
   * @param cancelListener Cancel listener.
   */
  public void removeCancelListener(CancelListener cancelListener) {
    if (cancelListeners != null) {
      // Only one occurrence of a listener is removed per call.
      cancelListeners.remove(cancelListener);
    }
  }
}
