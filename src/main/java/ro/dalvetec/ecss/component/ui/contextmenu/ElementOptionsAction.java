/*
 * Context-menu action that builds the element path of a node, from the outermost element ancestor
 * down to the node. It then shows the path after the Context_path message in an information
 * message of the workspace.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Shows where an element stands: its name and the path of its ancestors.
 */
@SuppressWarnings("serial")
public class ElementOptionsAction extends EditorAction {
  /**
   * The element.
   */
  private final AuthorDomNode node;

  /**
   * @param editor The viewport.
   * @param node The element.
   * @param listener Notified of the edit.
   */
  public ElementOptionsAction(TagModel editor, AuthorDomNode node, EditListener listener) {
    super(editor, messages.getString("Element_options"), null, listener);
    this.node = node;
  }

  @Override
  protected void performAction() {
    StringBuilder path = new StringBuilder();
    // The walk stops at the first ancestor that is not an element, such as the document node, or
    // at null; if the node itself is not an element, the path stays empty.
    for (AuthorNode n = node; n != null && n.getType() == AuthorNode.NODE_TYPE_ELEMENT; n = n.getParent()) {
      // Each step puts the name and then a space at the front. For b inside a, this gives " b" and
      // then " a b", and the leading space separates the path from the message.
      path.insert(0, n.getName()).insert(0, ' ');
    }
    PluginWorkspaceProvider.getPluginWorkspace().showInformationMessage(
        messages.getString("Context_path") + path);
  }
}
