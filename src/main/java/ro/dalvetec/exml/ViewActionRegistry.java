/*
 * A single shared registry that binds view actions to a root pane. Each action goes into the
 * pane's action map under a key, and its shortcut, if any, is mapped to that key in the pane's
 * window-wide input map.
 */
package ro.dalvetec.exml;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Registers the actions that show views on the root pane of the main frame, so their shortcuts
 * work everywhere in it.
 */
public class ViewActionRegistry {
  private static final ViewActionRegistry INSTANCE = new ViewActionRegistry();

  private ViewActionRegistry() {
  }

  /**
   * @return The registry.
   */
  public static ViewActionRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * Registers an action on a root pane.
   *
   * @param rootPane The root pane.
   * @param key The action key.
   * @param action The action.
   * @param shortcut The shortcut, <code>null</code> for none.
   */
  public void registerAction(JRootPane rootPane, String key, Action action, KeyStroke shortcut) {
    rootPane.getActionMap().put(key, action);
    if (shortcut != null) {
      // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whichever component of the window has the
      // focus; registering again under the same key replaces the earlier action.
      rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut, key);
    }
  }
}
