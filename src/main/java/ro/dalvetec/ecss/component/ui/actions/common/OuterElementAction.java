/*
 * Variant of ElementAction that selects the parent of the node instead of the node itself.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.Point;
import java.awt.event.ActionEvent;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Selects the parent of the element, with its markup.
 */
@SuppressWarnings("serial")
public class OuterElementAction extends ElementAction {

  /**
   * @param node The node.
   * @param editor The viewport.
   * @param location Where the menu was invoked, may be <code>null</code>.
   */
  public OuterElementAction(AuthorDomNode node, TagModel editor, Point location) {
    super(messages.getString("Select_parent"), node, editor, location);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    AuthorNode parent = node.getParent();
    // Same bounds rule as ElementAction, applied to the parent: from its start offset up to one
    // past its end offset. The node must have a parent, since getParent is used without a check.
    editor.getSelectionModel().setSelection(parent.getStartOffset(), parent.getEndOffset() + 1);
  }
}
