/*
 * Names a submenu and ties actions to it through a value stored in each action under KEY; getGroup
 * reads that value back.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.Action;

/**
 * A group of actions shown together in a submenu. An action joins a group through its
 * {@link #KEY} value.
 */
public class ActionGroup {
  /**
   * The action value that holds the group of an action.
   */
  public static final String KEY = "ActionGroup";

  /**
   * The name of the group, shown as the submenu text.
   */
  private final String name;

  /**
   * @param name The name of the group, shown as the submenu text.
   */
  public ActionGroup(String name) {
    this.name = name;
  }

  /**
   * @return The name of the group.
   */
  public String getName() {
    return name;
  }

  /**
   * @param action An action.
   * @return The group of the action, <code>null</code> if it has none.
   */
  public static ActionGroup getGroup(Action action) {
    // Returns null both when the action has no KEY value and when the value is not an ActionGroup.
    // Groups compare by identity, so two groups with the same name are still different groups.
    Object group = action.getValue(KEY);
    return group instanceof ActionGroup ? (ActionGroup) group : null;
  }
}
