/*
 * Base for the editing actions of a view; it only hands the action name to the Swing
 * AbstractAction constructor.
 */
package ro.dalvetec.ecss.component.ui.actions.editing;

import javax.swing.AbstractAction;

/**
 * An editing action of an Author view (copy, select all...).
 */
@SuppressWarnings("serial")
public abstract class EditorAction extends AbstractAction {

  /**
   * @param name The action name.
   */
  protected EditorAction(String name) {
    super(name);
  }
}
