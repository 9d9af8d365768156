/*
 * Base of the Maps Manager actions: each runs performAction when triggered. It recomputes its
 * enabled state through updateEnabledState, once at construction and again on every selection
 * change of the session it holds. Subclasses supply only those two methods.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * An action of the DITA Maps Manager that works on the selected map nodes. Its enabled state
 * follows the selection.
 */
@SuppressWarnings("serial")
public abstract class MapNodeAction extends ApplicationAction {
  /**
   * The selection of the Maps Manager.
   */
  protected final MapEditorSession selection;

  /**
   * @param selection The selection of the Maps Manager.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   */
  protected MapNodeAction(MapEditorSession selection, String key, String category, Icon icon) {
    this(selection, key, category, icon, false);
  }

  /**
   * @param selection The selection of the Maps Manager.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   * @param opensDialog <code>true</code> if the action opens a dialog.
   */
  protected MapNodeAction(MapEditorSession selection, String key, String category, Icon icon, boolean opensDialog) {
    super(messages, key, icon, icon, category, opensDialog);
    this.selection = selection;
    selection.addSelectionListener(this::updateEnabledState);
    // This calls a subclass method from inside the constructor, before the subclass's own fields
    // are assigned, so implementations must work without those fields on this first call.
    updateEnabledState();
  }

  @Override
  protected void exe(ActionEvent e) {
    // The event is not passed on; performAction reads what it needs from the selection.
    performAction();
  }

  /**
   * Does the work of the action.
   */
  protected abstract void performAction();

  /**
   * Updates the enabled state from the selection.
   */
  protected abstract void updateEnabledState();
}
