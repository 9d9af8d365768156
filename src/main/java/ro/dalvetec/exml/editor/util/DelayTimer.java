/*
 * Wraps a Swing Timer that fires once, with a default delay of 500 ms. No listener is given here,
 * so the callers must add one, and restart() starts the delay again.
 */
package ro.dalvetec.exml.editor.util;

import javax.swing.Timer;

/**
 * A one-shot Swing timer that fires once after a delay; stopping and starting it again restarts
 * the delay, so a burst of events leads to one action.
 */
@SuppressWarnings("serial")
public class DelayTimer extends Timer {

  /** The delay used when none is given, in milliseconds. */
  public static final int DEFAULT_DELAY = 500;

  /**
   * Creates a timer with the default delay.
   */
  public DelayTimer() {
    this(DEFAULT_DELAY);
  }

  /**
   * @param delay The delay in milliseconds.
   */
  public DelayTimer(int delay) {
    super(delay, null);
    setRepeats(false);
  }
}
