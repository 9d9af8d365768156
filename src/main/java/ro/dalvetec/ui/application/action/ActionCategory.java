package ro.dalvetec.ui.application.action;

/**
 * The categories of actions.
 */
public enum ActionCategory {
  /**
   * Actions that reorganize content: move, promote, demote.
   */
  ORGANIZE
}
