/*
 * Builds groups of keyboard bindings that a caller installs on a component under an input map
 * condition of its choice. Each group is a lambda that looks up its actions at install time. Undo,
 * redo and the moves between differences come from the component itself and apply only to a
 * ComparisonPanel. Find, find next and find previous come from one FindController shared by every
 * group of this object. A binding maps the key stroke to a name in the input map and the name to
 * the action in the action map.
 */
package ro.dalvetec.exml.controllers;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import ro.dalvetec.diff.ui.files.ComparisonPanel;

/**
 * Installs the keyboard shortcuts of the edit, find and document actions on a comparison panel
 * shown in a dialog (where no menu bar holds them).
 */
public class ActionControllers {

  private final FindController findController;

  /**
   * Constructor.
   *
   * @param owner The window of the panels, <code>null</code> for the focused one.
   */
  public ActionControllers(Window owner) {
    // There is one find controller per instance, so every component bound through this object
    // shares its find actions and the window it was given.
    findController = new FindController(owner);
  }

  /**
   * Shortcuts installed together.
   */
  public interface Actions {
    /**
     * Binds the shortcuts on a component.
     *
     * @param component The component.
     * @param condition The input map condition ({@link JComponent#WHEN_ANCESTOR_OF_FOCUSED_COMPONENT}
     *          is 1).
     */
    void install(JComponent component, int condition);
  }

  private static void bind(JComponent component, int condition, KeyStroke key, String name, Action action) {
    // A null action binds nothing, so the key stroke stays free instead of pointing at a name with
    // no action.
    if (action == null) {
      return;
    }
    InputMap map = component.getInputMap(condition);
    map.put(key, name);
    component.getActionMap().put(name, action);
  }

  /**
   * The Control key is used on every platform, not the platform's menu shortcut key.
   */
  private static final int CTRL = InputEvent.CTRL_DOWN_MASK;

  /**
   * @return Undo and redo.
   */
  public Actions getEditActions() {
    return (component, condition) -> {
      // Components that are not comparison panels get no undo or redo bindings.
      if (component instanceof ComparisonPanel) {
        ComparisonPanel panel = (ComparisonPanel) component;
        bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_Z, CTRL), "undo", panel.getUndoAction());
        bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_Y, CTRL), "redo", panel.getRedoAction());
      }
    };
  }

  /**
   * @return Find, find next and find previous.
   */
  public Actions getFindActions() {
    return (component, condition) -> {
      // Find bindings are installed on any component, not only on comparison panels.
      bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_F, CTRL), "find", findController.getFindReplaceAction());
      bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "findNext", findController.getFindNextAction());
      bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK), "findPrevious",
          findController.getFindPreviousAction());
    };
  }

  /**
   * @return The moves between the differences of the compared documents.
   */
  public Actions getDocumentActions() {
    return (component, condition) -> {
      if (component instanceof ComparisonPanel) {
        ComparisonPanel panel = (ComparisonPanel) component;
        // Ctrl+Shift+Down and Ctrl+Shift+Up move to the next and the previous difference.
        bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, CTRL | InputEvent.SHIFT_DOWN_MASK),
            "nextDifference", panel.getNextDifferenceAction());
        bind(component, condition, KeyStroke.getKeyStroke(KeyEvent.VK_UP, CTRL | InputEvent.SHIFT_DOWN_MASK),
            "previousDifference", panel.getPreviousDifferenceAction());
      }
    };
  }
}
