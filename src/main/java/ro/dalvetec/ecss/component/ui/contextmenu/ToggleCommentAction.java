package ro.dalvetec.ecss.component.ui.contextmenu;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.actions.common.CommentSupport;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.TaggedAction;

/**
 * Toggle comment action.
 */
public class ToggleCommentAction extends EditorAction 
    implements TaggedAction {
  /**
   * Node to comment / uncomment.
   */
  private final AuthorDomNode node;

  /**
   * Create a new action.
   * 
   * @param editor The editor to work with.
   * @param node The node to comment or uncomment.
   * @param listener Update listener to notify of changes.
   */
  public ToggleCommentAction(TagModel editor, AuthorDomNode node, EditListener listener) {
    super(editor, messages.getString("Toggle_comment"), Icons.getIcon("/images/ToggleComment16.png"), 
        listener);
    this.node = node;
  }

  @Override
  protected void performAction() {
    // The end is one past the node's end offset, so the range includes the node's last position.
    // For example, a node at offsets 10 to 15 is toggled over 10 to 16.
    CommentSupport.toggleComment(editor, node, node.getStartOffset(), node.getEndOffset() + 1);
  }
  
  @Override
  public String getTag() {
    // The tag equals the message key used for the action's label.
    return "Toggle_comment";
  }
}
