/*
 * Links a comparison panel's DiffOptionsAdapter to the global Options. initialize applies the
 * current appearance once and registers a listener on the "diff." keys that asks the adapter to
 * compare again, and dispose removes that listener. Both methods are synchronized on the
 * initializer and check the optionsListener field, so repeated calls to either one have no extra
 * effect. Changes stop reaching the adapter only after dispose is called.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.editor.DiffOptionsAdapter;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionPropertyListener;

/**
 * Joins a comparison panel to the application options: it applies the current appearance to the
 * panel and, from then on, compares again when a comparison option ("diff." keys) changes.
 */
public class ComparisonInitializer {

  /**
   * The prefix of the comparison options.
   */
  static final String DIFF_OPTIONS_PREFIX = "diff.";

  private final DiffOptionsAdapter listener;

  /**
   * Non-null exactly while registered with Options. After dispose it is null again, so a later
   * initialize joins the panel anew.
   */
  private OptionPropertyListener optionsListener;

  /**
   * Joins the panel at once.
   *
   * @param listener Receives the option changes for the panel.
   */
  public ComparisonInitializer(DiffOptionsAdapter listener) {
    this(listener, true);
  }

  /**
   * @param listener Receives the option changes for the panel.
   * @param initializeNow <code>true</code> to join the panel at once, else call
   *          {@link #initialize()} later.
   */
  public ComparisonInitializer(DiffOptionsAdapter listener, boolean initializeNow) {
    this.listener = listener;
    // Passing false lets the caller finish setting up the panel before the first appearanceChanged
    // call.
    if (initializeNow) {
      initialize();
    }
  }

  /**
   * Applies the current appearance to the panel and starts forwarding the changes of the
   * comparison options. Later calls do nothing.
   */
  public synchronized void initialize() {
    if (optionsListener == null) {
      // Runs before the listener is registered, so the panel has the current look even if no
      // option ever changes.
      listener.appearanceChanged();
      optionsListener = new OptionPropertyListener(DIFF_OPTIONS_PREFIX, true) {
        @Override
        public void update() {
          listener.comparisonOptionsChanged();
        }
      };
      Options.getInstance().addPropertyListener(optionsListener);
    }
  }

  /**
   * Stops forwarding the option changes.
   */
  public synchronized void dispose() {
    if (optionsListener != null) {
      Options.getInstance().removePropertyListener(optionsListener);
      optionsListener = null;
    }
  }
}
