package ro.dalvetec.ecss.component.ui.actions.common;

import ro.dalvetec.ui.application.menu.MenuContext;

/**
 * An action that decides whether it is offered in a menu.
 */
public interface ContextualAction {
  /**
   * @param context The menu the action would be shown in.
   * @return <code>true</code> if the action is offered in that menu.
   */
  boolean isAvailable(MenuContext context);
}
