/*
 * Base for the map tree actions. It keeps the tree, recomputes its enabled state on every
 * selection change, and sends execution to runAction.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * An action of the DITA Maps Manager that works on the selection of its tree. Its enabled state
 * follows the selection.
 */
@SuppressWarnings("serial")
public abstract class AbstractMapAction extends ApplicationAction {
  /**
   * The tree.
   */
  protected final DitaMapTree tree;

  /**
   * @param tree The tree.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   */
  protected AbstractMapAction(DitaMapTree tree, String key, String category, Icon icon) {
    this(tree, key, category, icon, false);
  }

  /**
   * @param tree The tree.
   * @param key The message key of the name.
   * @param category The category.
   * @param icon The icon, may be <code>null</code>.
   * @param opensDialog <code>true</code> if the action opens a dialog.
   */
  protected AbstractMapAction(DitaMapTree tree, String key, String category, Icon icon, boolean opensDialog) {
    super(messages, key, icon, icon, category, opensDialog);
    this.tree = tree;
    // Nothing here removes this listener, so the tree keeps a reference to the action for as long
    // as the tree lives.
    tree.addTreeSelectionListener(e -> updateEnabledState());
    // Runs inside this constructor, before the subclass's field initializers, so an override that
    // reads its own fields sees their default values.
    updateEnabledState();
  }

  @Override
  protected void exe(ActionEvent e) {
    runAction();
  }

  /**
   * Does the work of the action.
   */
  protected abstract void runAction();

  /**
   * Updates the enabled state from the selection.
   */
  protected abstract void updateEnabledState();
}
