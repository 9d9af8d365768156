/*
 * Forwards a workbench action to whichever editor currently owns it, using the action ID as the
 * key into that owner's global actions map. setOwnerEditor has to be called before the action does
 * anything: with no owner, or no action under that ID, it reports disabled and run does nothing.
 * The editor site is only stored and handed back.
 */
package com.valtevik.editor.editors.xml;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorSite;

import com.valtevik.editor.editors.OxygenEditorPart;

/**
 * A global (retargetable) action shared by all the editors: it runs the action of the same id of
 * its current owner editor.
 */
public class GlobalEditorAction extends Action {

  /**
   * The action id.
   */
  private final String actionName;

  /**
   * The editor whose action runs.
   */
  private OxygenEditorPart ownerEditor;

  /**
   * The site of the owner's text editor.
   */
  private IEditorSite editorSite;

  /**
   * Constructor.
   *
   * @param actionName The action id.
   */
  public GlobalEditorAction(String actionName) {
    this.actionName = actionName;
    setId(actionName);
    // The same string also serves as the command definition ID, which is how key bindings for that
    // command reach this action.
    setActionDefinitionId(actionName);
  }

  /**
   * @param ownerEditor The editor whose action runs.
   */
  public void setOwnerEditor(OxygenEditorPart ownerEditor) {
    this.ownerEditor = ownerEditor;
  }

  /**
   * @param editorSite The site of the owner's text editor.
   */
  public void setEditorSite(IEditorSite editorSite) {
    this.editorSite = editorSite;
  }

  /**
   * @return The site of the owner's text editor.
   */
  public IEditorSite getEditorSite() {
    return editorSite;
  }

  /**
   * @return The owner's action of this id, <code>null</code> when none.
   */
  private IAction getTarget() {
    return ownerEditor != null ? ownerEditor.getGlobalActionsMap().get(actionName) : null;
  }

  @Override
  public boolean isEnabled() {
    IAction target = getTarget();
    return target != null && target.isEnabled();
  }

  @Override
  public void run() {
    IAction target = getTarget();
    // Enablement is checked again here, because the owner or its action may have changed since
    // isEnabled was last asked.
    if (target != null && target.isEnabled()) {
      target.run();
    }
  }
}
