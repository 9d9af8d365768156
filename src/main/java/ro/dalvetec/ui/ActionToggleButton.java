/*
 * Toggle button configured from an action through the superclass constructor, and made focusable
 * so it can be reached and used from the keyboard.
 */
package ro.dalvetec.ui;

import javax.swing.Action;

import com.jidesoft.swing.JideToggleButton;

/**
 * A toggle button built from an action: it shows the action name, icon and tooltip and runs the
 * action when pressed.
 */
@SuppressWarnings("serial")
public class ActionToggleButton extends JideToggleButton {

  /**
   * @param action The action.
   */
  public ActionToggleButton(Action action) {
    super(action);
    setFocusable(true);
  }
}
