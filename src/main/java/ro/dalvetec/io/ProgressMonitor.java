/*
 * Keeps the state of one long operation in volatile fields, so a worker thread can write progress
 * and messages while other threads read them. Every setter, start, cancel and done calls fire,
 * which calls each listener's changed on the calling thread, one after another. A run begins with
 * start, which clears the old progress, flags and details. The worker then reports through
 * setProgress, change and changeDetailsMessage, and ends with done or finish. A cancel request
 * from the view sets a flag that the worker polls with isCanceled.
 */
package ro.dalvetec.io;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of a long operation: its maximum, its progress, its messages and whether it was
 * cancelled. A maximum below 0 means the progress is indeterminate. Views listen to it.
 */
public class ProgressMonitor {
  /**
   * Listens to the changes of a monitor.
   */
  public interface Listener {
    /**
     * Something changed in the monitor.
     *
     * @param monitor The monitor.
     */
    void changed(ProgressMonitor monitor);
  }

  /**
   * The shared monitor.
   */
  private static ProgressMonitor instance;

  /**
   * The listeners.
   */
  private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

  /**
   * The maximum, below 0 for indeterminate.
   */
  private volatile int maximum = 100;

  /**
   * The progress.
   */
  private volatile int progress;

  /**
   * The main message.
   */
  private volatile String message;

  /**
   * The title.
   */
  private volatile String title;

  /**
   * The details message.
   */
  private volatile String detailsMessage;

  /**
   * <code>true</code> when cancelled.
   */
  private volatile boolean canceled;

  /**
   * <code>true</code> when done.
   */
  private volatile boolean finished;

  /**
   * <code>true</code> if the user may cancel.
   */
  private volatile boolean cancelable = true;

  /**
   * The callback told about start and cancel.
   */
  private volatile ProgressCallback callback;

  /**
   * @return The monitor shared by the application.
   */
  public static synchronized ProgressMonitor getInstance() {
    // The shared monitor is created lazily under the class lock, so threads racing on the first
    // call all get the same object. Monitors from create are separate and are never returned here.
    if (instance == null) {
      instance = new ProgressMonitor();
    }
    return instance;
  }

  /**
   * @return A new monitor.
   */
  public static ProgressMonitor create() {
    return new ProgressMonitor();
  }

  /**
   * Starts monitoring an operation: resets the state.
   *
   * @param message     The message.
   * @param title       The title.
   * @param modal       <code>true</code> if the view should block the application.
   * @param showDetails <code>true</code> to show the details message.
   * @param cancelable  <code>true</code> if the user may cancel.
   * @param callback    Told about start and cancel, may be <code>null</code>.
   * @param showInStatus <code>true</code> to show the progress in the status bar instead of a dialog.
   */
  public void start(String message, String title, boolean modal, boolean showDetails, boolean cancelable,
      ProgressCallback callback, boolean showInStatus) {
    // Start resets the progress, the flags and the details but leaves the maximum as it was. A
    // maximum below 0 set before this call keeps the run indeterminate.
    this.message = message;
    this.title = title;
    this.cancelable = cancelable;
    this.callback = callback;
    this.progress = 0;
    this.canceled = false;
    this.finished = false;
    this.detailsMessage = null;
    // The callback runs before the listeners are told, so its start work is done by the time a
    // view reacts to the reset.
    if (callback != null) {
      callback.onStart();
    }
    fire();
  }

  /**
   * @param maximum The maximum; below 0 for indeterminate progress.
   */
  public void setMaximum(int maximum) {
    this.maximum = maximum;
    fire();
  }

  /**
   * @return The maximum.
   */
  public int getMaximum() {
    return maximum;
  }

  /**
   * @param progress The progress; below 0 for indeterminate progress.
   */
  public void setProgress(int progress) {
    // The value is stored without any check against the maximum. A value of 150 with a maximum of
    // 100 is kept as 150.
    this.progress = progress;
    fire();
  }

  /**
   * @return The progress.
   */
  public int getProgress() {
    return progress;
  }

  /**
   * Records a progress step.
   *
   * @param event The step.
   */
  public void change(ProgressEvent event) {
    this.progress = event.getProgress();
    fire();
  }

  /**
   * @param details The details message.
   */
  public void changeDetailsMessage(String details) {
    this.detailsMessage = details;
    fire();
  }

  /**
   * @return The details message.
   */
  public String getDetailsMessage() {
    return detailsMessage;
  }

  /**
   * @return The main message.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param message The main message.
   */
  public void setMessage(String message) {
    this.message = message;
    fire();
  }

  /**
   * @return The title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return <code>true</code> if the user may cancel.
   */
  public boolean isCancelable() {
    return cancelable;
  }

  /**
   * Cancels the operation.
   */
  public void cancel() {
    // Only the first cancel after a start calls onCancel and notifies the listeners. Later calls
    // do nothing until start clears the flag.
    if (!canceled) {
      canceled = true;
      // The volatile field is read once into a local. A start that replaces the callback between
      // the null check and the call cannot make the call run on null.
      ProgressCallback cb = callback;
      if (cb != null) {
        cb.onCancel();
      }
      fire();
    }
  }

  /**
   * @return <code>true</code> if the operation was cancelled.
   */
  public boolean isCanceled() {
    return canceled;
  }

  /**
   * The operation is done.
   */
  public void done() {
    // Unlike cancel, done has no guard, so listeners are notified on every call, including
    // repeated ones.
    finished = true;
    fire();
  }

  /**
   * Marks the operation as finished, same as {@link #done()}.
   */
  public void finish() {
    done();
  }

  /**
   * @return <code>true</code> when the operation is done.
   */
  public boolean isDone() {
    return finished;
  }

  /**
   * @param l The listener to add.
   */
  public void addListener(Listener l) {
    listeners.add(l);
  }

  /**
   * @param l The listener to remove.
   */
  public void removeListener(Listener l) {
    listeners.remove(l);
  }

  /**
   * Tells the listeners.
   */
  private void fire() {
    // The copy-on-write list iterates over a snapshot. A listener that removes itself inside
    // changed does not break the loop, and it is still called for this change.
    for (Listener l : listeners) {
      l.changed(this);
    }
  }
}
