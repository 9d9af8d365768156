/*
 * Shows a ProgressMonitor in a Swing dialog that appears only if the task is still running after a
 * delay, and closes when the monitor reports done or cancelled. The caller runs start() when the
 * task begins and done() when it ends. start() also launches the optional executing listener on a
 * daemon thread and schedules the show timer on the event thread. The volatile done flag lets a
 * pending show be skipped when the task ends first.
 */
package ro.dalvetec.io;

import java.awt.BorderLayout;
import java.awt.Dialog.ModalityType;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A dialog showing the state of a {@link ProgressMonitor}. It appears only when the task lasts
 * longer than a delay, and closes when the task is done.
 */
public class ProgressDialog implements ProgressTrackerInterface {
  /**
   * The monitor shown.
   */
  private final ProgressMonitor monitor;

  /**
   * The message.
   */
  private final String message;

  /**
   * The title.
   */
  private final String title;

  /**
   * <code>true</code> if the dialog blocks the application.
   */
  private final boolean modal;

  /**
   * <code>true</code> to show the details message.
   */
  private final boolean showDetails;

  /**
   * <code>true</code> if the user may cancel.
   */
  private final boolean cancelable;

  /**
   * Runs beside the task, may be <code>null</code>.
   */
  private final ProgressTaskExecutingListener executingListener;

  /**
   * How long to wait before showing the dialog, in milliseconds.
   */
  private final long delay;

  /**
   * The owner window.
   */
  private final Window owner;

  /**
   * The dialog, once shown.
   */
  private JDialog dialog;

  /**
   * The timer showing the dialog.
   */
  private Timer showTimer;

  /**
   * The listener on the monitor.
   */
  private ProgressMonitor.Listener monitorListener;

  /**
   * The background thread of the executing listener.
   */
  private Thread executingThread;

  /**
   * <code>true</code> once done.
   */
  private volatile boolean done;

  /**
   * Constructor.
   *
   * @param monitor           The monitor shown.
   * @param message           The message.
   * @param title             The title.
   * @param modal             <code>true</code> if the dialog blocks the application.
   * @param showDetails       <code>true</code> to show the details message.
   * @param cancelable        <code>true</code> if the user may cancel.
   * @param executingListener Runs beside the task, may be <code>null</code>.
   * @param delay             How long to wait before showing the dialog, in milliseconds.
   * @param indeterminate     <code>true</code> for a progress bar without known end.
   * @param closeOnDone       <code>true</code> to close the dialog when the task is done.
   * @param owner             The owner window, may be <code>null</code>.
   */
  public ProgressDialog(ProgressMonitor monitor, String message, String title, boolean modal,
      boolean showDetails, boolean cancelable, ProgressTaskExecutingListener executingListener,
      long delay, boolean indeterminate, boolean closeOnDone, Window owner) {
    this.monitor = monitor;
    this.message = message;
    this.title = title;
    this.modal = modal;
    this.showDetails = showDetails;
    this.cancelable = cancelable;
    this.executingListener = executingListener;
    this.delay = delay;
    this.owner = owner;
    if (indeterminate) {
      // A negative maximum is what the monitor listener later reads as an indeterminate bar.
      monitor.setMaximum(-1);
    }
  }

  /**
   * Constructor for a dialog that closes when the task is done.
   *
   * @param monitor           The monitor shown.
   * @param message           The message.
   * @param title             The title.
   * @param modal             <code>true</code> if the dialog blocks the application.
   * @param showDetails       <code>true</code> to show the details message.
   * @param indeterminate     <code>true</code> for a progress bar without known end.
   * @param executingListener Runs beside the task, may be <code>null</code>.
   * @param delay             How long to wait before showing the dialog, in milliseconds.
   * @param cancelable        <code>true</code> if the user may cancel.
   * @param owner             The owner window, may be <code>null</code>.
   */
  public ProgressDialog(ProgressMonitor monitor, String message, String title, boolean modal,
      boolean showDetails, boolean indeterminate, ProgressTaskExecutingListener executingListener,
      long delay, boolean cancelable, Window owner) {
    // The parameter order differs from the main constructor: indeterminate and cancelable trade
    // places, and closeOnDone is always true.
    this(monitor, message, title, modal, showDetails, cancelable, executingListener, delay, indeterminate,
        true, owner);
  }

  /**
   * @see ro.dalvetec.io.ProgressTrackerInterface#isCanceled()
   */
  @Override
  public boolean isCanceled() {
    return monitor.isCanceled();
  }

  /**
   * Starts showing the progress.
   */
  public void start() {
    monitor.start(message, title, modal, showDetails, cancelable, null, false);
    if (executingListener != null) {
      final ProgressEvent event = new ProgressEvent(monitor.getProgress());
      // The listener gets an event built from the progress at start time and runs beside the task.
      // As a daemon, the thread never keeps the program alive, and done() interrupts it.
      executingThread = new Thread(() -> executingListener.executing(event), "Progress: " + title);
      executingThread.setDaemon(true);
      executingThread.start();
    }
    SwingUtilities.invokeLater(() -> {
      // If done() ran before this reached the event thread, no timer is created and the dialog
      // never appears.
      if (done) {
        return;
      }
      // A negative delay is clamped to zero, and the timer fires once, so a task that finishes
      // within the delay shows nothing.
      showTimer = new Timer((int) Math.max(0, delay), e -> show());
      showTimer.setRepeats(false);
      showTimer.start();
    });
  }

  /**
   * Shows the dialog, on the event thread.
   */
  private void show() {
    // Guards against a timer firing after done() and against building a second dialog.
    if (done || dialog != null) {
      return;
    }
    dialog = new JDialog(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(new JLabel(message), BorderLayout.NORTH);
    final JProgressBar bar = new JProgressBar();
    panel.add(bar, BorderLayout.CENTER);
    final JLabel details = new JLabel(" ");
    if (showDetails) {
      panel.add(details, BorderLayout.SOUTH);
    }
    if (cancelable) {
      JButton cancel = new JButton("Cancel");
      // Cancel only asks the monitor to cancel; the monitor listener then sees isCanceled and
      // closes the dialog through done().
      cancel.addActionListener(e -> monitor.cancel());
      JPanel buttons = new JPanel();
      buttons.add(cancel);
      panel.add(buttons, BorderLayout.EAST);
    }
    dialog.setContentPane(panel);
    // Monitor changes may come from the task thread, so every update moves onto the event thread
    // before it touches the components.
    monitorListener = m -> SwingUtilities.invokeLater(() -> {
      bar.setIndeterminate(m.getMaximum() < 0 || m.getProgress() < 0);
      // With a positive maximum the bar shows the real ratio: progress 50 of 200 fills a quarter,
      // and a negative progress counts as zero. With a maximum of zero the bar's range is left as
      // it was.
      if (m.getMaximum() > 0) {
        bar.setMaximum(m.getMaximum());
        bar.setValue(Math.max(0, m.getProgress()));
      }
      if (m.getDetailsMessage() != null) {
        details.setText(m.getDetailsMessage());
      }
      if (m.isDone() || m.isCanceled()) {
        done();
      }
    });
    monitor.addListener(monitorListener);
    // Called once directly so that progress made before the dialog appeared shows at once, and a
    // task that has already ended closes the dialog.
    monitorListener.changed(monitor);
    dialog.pack();
    dialog.setSize(Math.max(dialog.getWidth(), 400), dialog.getHeight());
    dialog.setLocationRelativeTo(owner);
    // For a modal dialog this call returns only after the dialog is disposed, while Swing keeps
    // dispatching events, including the cleanup from done().
    dialog.setVisible(true);
  }

  /**
   * The task is done: closes the dialog.
   */
  @Override
  public void done() {
    // Set first, on the calling thread, so a pending start or show on the event thread sees it and
    // returns early.
    done = true;
    if (executingThread != null) {
      executingThread.interrupt();
    }
    if (executingListener != null) {
      // The executing listener is told on the calling thread, not on the event thread.
      executingListener.done();
    }
    // The timer, the listener and the dialog are cleaned up on the event thread, where show()
    // created them, so the cleanup cannot interleave with a show in progress.
    SwingUtilities.invokeLater(() -> {
      if (showTimer != null) {
        showTimer.stop();
      }
      if (monitorListener != null) {
        monitor.removeListener(monitorListener);
        monitorListener = null;
      }
      if (dialog != null) {
        dialog.dispose();
        dialog = null;
      }
    });
  }
}
