/*
 * Keeps the action's name in the standard NAME value, so getName and setName read and write the
 * same entry that menu items and buttons built from the action display.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base Swing action of the application: an {@link AbstractAction} with a name and an optional
 * small icon. Subclasses implement {@link #actionPerformed(java.awt.event.ActionEvent)}.
 */
public abstract class ActionItem extends AbstractAction {

  /**
   * Creates an action without a name.
   */
  public ActionItem() {
    super();
  }

  /**
   * Creates an action with the given name.
   *
   * @param name The name shown in menus and buttons.
   */
  public ActionItem(String name) {
    super(name);
  }

  /**
   * Creates an action with a name and a small icon.
   *
   * @param name The name shown in menus and buttons.
   * @param icon The small icon, may be <code>null</code>.
   */
  public ActionItem(String name, Icon icon) {
    super(name, icon);
  }

  /**
   * @return The name of the action.
   */
  public String getName() {
    // Cast from the stored value; null when the action was made without a name.
    return (String) getValue(NAME);
  }

  /**
   * @param name The name shown in menus and buttons.
   */
  public void setName(String name) {
    // putValue fires a property change, so components already built from the action update their
    // text.
    putValue(NAME, name);
  }
}
