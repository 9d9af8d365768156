package ro.dalvetec.io;

import java.awt.Window;

/**
 * Shows the progress of a background task whose end is reported on its monitor: a
 * {@link ProgressDialog} that closes itself when the monitor is done or cancelled.
 */
public class ProgressInfo {
  /**
   * The dialog.
   */
  private final ProgressDialog dialog;

  /**
   * Constructor.
   *
   * @param monitor           The monitor.
   * @param message           The message.
   * @param title             The title.
   * @param modal             <code>true</code> if the view blocks the application.
   * @param showDetails       <code>true</code> to show the details message.
   * @param showInStatus      <code>true</code> to prefer the status bar (shown as a dialog here).
   * @param executingListener Runs beside the task, may be <code>null</code>.
   * @param delay             How long to wait before showing, in milliseconds.
   * @param cancelable        <code>true</code> if the user may cancel.
   * @param owner             The owner window, may be <code>null</code>.
   */
  public ProgressInfo(ProgressMonitor monitor, String message, String title, boolean modal,
      boolean showDetails, boolean showInStatus, ProgressTaskExecutingListener executingListener,
      long delay, boolean cancelable, Window owner) {
    // The dialog is indeterminate only if the monitor's maximum is below 0 when this object is
    // built. A later call to setMaximum on the monitor does not change this argument.
    dialog = new ProgressDialog(monitor, message, title, modal, showDetails, cancelable,
        executingListener, delay, monitor.getMaximum() < 0, true, owner);
  }

  /**
   * Starts showing the progress.
   */
  public void start() {
    // Delegates to the dialog, which the class comment describes as closing itself once the
    // monitor is done or cancelled.
    dialog.start();
  }

  /**
   * Stops showing the progress.
   */
  public void done() {
    dialog.done();
  }
}
