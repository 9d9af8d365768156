/*
 * A toggle button built from an action that never takes keyboard focus and can copy its tooltip
 * into its accessible name.
 */
package ro.dalvetec.ui.toolbar;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * A toolbar toggle button running an action.
 */
public class ToggleActionButton extends JToggleButton implements ToolBarComponent {

  /**
   * Constructor.
   *
   * @param action The action run when the button is toggled.
   */
  public ToggleActionButton(Action action) {
    super(action);
    setFocusable(false);
  }

  @Override
  public void updateAccessibleNameFromTooltip() {
    String tooltip = getToolTipText();
    // With no tooltip the accessible name is left as it was, not cleared.
    if (tooltip != null) {
      getAccessibleContext().setAccessibleName(tooltip);
    }
  }
}
