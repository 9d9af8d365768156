package ro.dalvetec.ui.application.action;

/**
 * An action that belongs to a category of actions, used to group it in toolbars and menus.
 */
public interface CategorizedAction {
  /**
   * @return The category of the action.
   */
  ActionCategory getActionCategory();
}
