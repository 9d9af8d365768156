/*
 * Toggle action that keeps its on or off state in the Swing SELECTED_KEY property, starting off.
 * Each run flips the state, then asks the editor to check for errors.
 */
package ro.dalvetec.exml.editor.xmleditor.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Document menu toggle of the XML editor: lets the grouped changes be merged as one.
 */
public class AllowGroupMergeAction extends ApplicationAction {

  /**
   * The editor the action belongs to.
   */
  private final XmlEditor editor;

  /**
   * Constructor.
   *
   * @param editor The editor the action belongs to.
   */
  public AllowGroupMergeAction(XmlEditor editor) {
    super(translator, "Allow_group_merge", "Document");
    this.editor = editor;
    // Bound toggle controls read SELECTED_KEY for their check mark, so they start unchecked.
    putValue(Action.SELECTED_KEY, Boolean.FALSE);
  }

  /**
   * @return <code>true</code> when allowed.
   */
  public boolean isAllowed() {
    // A null value counts as not allowed.
    return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
  }

  @Override
  protected void exe(ActionEvent e) {
    // The flip comes before checkForErrors, so the check sees the updated state.
    putValue(Action.SELECTED_KEY, Boolean.valueOf(!isAllowed()));
    // The editor validates again under the new setting.
    editor.checkForErrors();
  }
}
