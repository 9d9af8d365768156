/*
 * Wraps a Swing Timer set to fire once. No listener is given here, so the callers must add their
 * own with addActionListener.
 */
package ro.dalvetec.exml.editor.timer;

import javax.swing.Timer;

/**
 * A timer that fires once, a delay after it was last started: refreshes run only after a pause in
 * the changes.
 */
public class RefreshTimer extends Timer {
  /**
   * Constructor.
   *
   * @param delay The delay in milliseconds.
   */
  public RefreshTimer(int delay) {
    super(delay, null);
    setRepeats(false);
    // Coalescing merges pending fire events when the Swing thread is behind.
    setCoalesce(true);
  }
}
