/*
 * Static helpers that put code on the Swing event thread, either always deferred or run at once
 * when already there, plus a query for whether the basic UI delegates should be used under a
 * custom appearance.
 */
package ro.dalvetec.ui;

import javax.swing.SwingUtilities;

import ro.dalvetec.ui.theme.AppearanceDetector;

/**
 * Runs code on the AWT event dispatch thread.
 */
public class EdtRunner {

  /**
   * Private constructor.
   */
  private EdtRunner() {
    // Static access only.
  }

  /**
   * Queues the runnable on the event thread, even when called from it.
   *
   * @param runnable The code to run.
   */
  public static void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Queues the runnable on the event thread, even when called from it.
   *
   * @param runnable The code to run.
   */
  public static void runLater(Runnable runnable) {
    // Same as invokeLater: the runnable always waits behind the events already queued, even when
    // called on the event thread.
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Runs the runnable at once when called on the event thread, otherwise queues it there.
   *
   * @param runnable The code to run.
   */
  public static void runInEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      // On the event thread the runnable runs synchronously, ahead of anything already queued, and
      // its exceptions reach the caller.
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * Runs the runnable at once when called on the event thread, otherwise queues it there.
   *
   * @param runnable The code to run.
   */
  public static void runOnEdt(Runnable runnable) {
    runInEdt(runnable);
  }

  /**
   * @return <code>true</code> if components must use the basic Swing UI delegates instead of the
   *         look and feel's own, so that the colours of a custom appearance apply.
   */
  public static boolean useBasicUi() {
    // The answer comes entirely from AppearanceDetector; nothing is cached here, so each call asks
    // again.
    return AppearanceDetector.isCustomAppearance();
  }
}
