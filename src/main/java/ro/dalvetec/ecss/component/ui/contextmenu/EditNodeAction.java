/*
 * Context-menu action that, for an element, moves the caret inside it and opens the in-place
 * attributes editor; for any other node, it selects the node's content.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Edits a node in place: its attributes for an element, its content for other nodes.
 */
@SuppressWarnings("serial")
public class EditNodeAction extends EditorAction {
  /**
   * The node.
   */
  private final AuthorDomNode node;

  /**
   * @param editor The viewport.
   * @param node The node.
   * @param listener Notified of the edit.
   */
  public EditNodeAction(TagModel editor, AuthorDomNode node, EditListener listener) {
    super(editor, messages.getString("Edit"), null, listener);
    this.node = node;
  }

  @Override
  protected void performAction() {
    // Only elements have attributes to edit; text and other nodes get their content selected
    // instead.
    if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      editor.moveTo(node.getStartOffset() + 1);
      editor.editAttributesInplace();
    } else {
      // Selects from just after the node's start to its end offset; a node at 5 to 12 gives a
      // selection from 6 to 12.
      editor.getSelectionModel().setSelection(node.getStartOffset() + 1, node.getEndOffset());
    }
  }
}
