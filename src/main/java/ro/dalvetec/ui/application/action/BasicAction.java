/*
 * The simplest action base: a translated name and an icon set at construction, and a setter for
 * the tooltip.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A plain action with a name and an icon. Subclasses implement
 * {@link #actionPerformed(java.awt.event.ActionEvent)}.
 */
@SuppressWarnings("serial")
public abstract class BasicAction extends ActionItem {

  /**
   * @param name The name, already translated.
   * @param icon The icon, may be <code>null</code>.
   */
  public BasicAction(String name, Icon icon) {
    super(name, icon);
  }

  /**
   * Sets the tooltip shown by the components built from this action.
   *
   * @param tooltip The tooltip text.
   */
  public void setTooltipText(String tooltip) {
    // Buttons and menu items built from the action show SHORT_DESCRIPTION as their tooltip;
    // components already built update through the property change putValue fires.
    putValue(Action.SHORT_DESCRIPTION, tooltip);
  }
}
