/*
 * Listens for option changes, and when the comparison options change it compares the window's
 * directories again by running its compare action.
 */
package ro.dalvetec.diff.ui;

import ro.dalvetec.exml.editor.DiffOptionsAdapter;

/**
 * Brings the option changes made in the preferences to the Compare Directories window: a change
 * of the comparison options compares the directories again.
 */
public class OptionsCallbacks extends DiffOptionsAdapter {

  /**
   * The window.
   */
  private final DiffDirectoriesMainFrame frame;

  /**
   * Constructor.
   *
   * @param frame The Compare Directories window.
   */
  public OptionsCallbacks(DiffDirectoriesMainFrame frame) {
    this.frame = frame;
  }

  @Override
  public void comparisonOptionsChanged() {
    // A hidden window or a disabled action means no comparison runs; otherwise the action is run
    // with a null event.
    if (frame.isShowing() && frame.performDirsAction.isEnabled()) {
      frame.performDirsAction.actionPerformed(null);
    }
  }
}
