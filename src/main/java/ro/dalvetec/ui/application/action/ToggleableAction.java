/*
 * Keeps an action's enabled state in step with a component; bindTreeView wires a tree so that each
 * change calls updateEnabledState.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.JTree;

/**
 * An action whose enabled state follows the state of the component it works on.
 */
public interface ToggleableAction {

  /**
   * Enables or disables the action after the state of its component.
   */
  void updateEnabledState();

  /**
   * Makes the enabled state follow the selection and the model of a tree.
   *
   * @param tree The tree the action works on.
   */
  default void bindTreeView(JTree tree) {
    tree.addTreeSelectionListener(e -> updateEnabledState());
    // Replacing the tree model is listened for as well as the selection; neither listener is ever
    // removed, so both live as long as the tree.
    tree.addPropertyChangeListener(JTree.TREE_MODEL_PROPERTY, e -> updateEnabledState());
  }
}
