/*
 * Context-menu action that moves the caret inside an element and then brings up the Attributes
 * view. In a standalone workspace, that view shows the element at the caret.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Shows the attributes of an element in the Attributes view.
 */
@SuppressWarnings("serial")
public class ElementAttributesAction extends EditorAction {
  /**
   * The element.
   */
  private final AuthorElement element;

  /**
   * @param editor The viewport.
   * @param element The element.
   */
  public ElementAttributesAction(TagModel editor, AuthorElement element) {
    // No listener is passed, so this action sends no begin or end edit notices.
    super(editor, messages.getString("Attributes"), null, null);
    this.element = element;
  }

  @Override
  protected void performAction() {
    // The Attributes view follows the caret.
    editor.moveTo(element.getStartOffset() + 1);
    // The workspace is looked up on each run rather than kept in a field.
    PluginWorkspace workspace = PluginWorkspaceProvider.getPluginWorkspace();
    // Only a standalone workspace can show views here; in other workspaces, only the caret moves.
    if (workspace instanceof StandalonePluginWorkspace) {
      ((StandalonePluginWorkspace) workspace).showView("Attributes", true);
    }
  }
}
