/*
 * Variant of ElementAction that narrows the selection to the node's content.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.Point;
import java.awt.event.ActionEvent;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;

/**
 * Selects the content of the element, without its markup.
 */
@SuppressWarnings("serial")
public class InnerElementAction extends ElementAction {

  /**
   * @param node The node.
   * @param editor The viewport.
   * @param location Where the menu was invoked, may be <code>null</code>.
   */
  public InnerElementAction(AuthorDomNode node, TagModel editor, Point location) {
    super(messages.getString("Select_content"), node, editor, location);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Starting one past the start offset and stopping at the end offset leaves out both boundary
    // positions; a node spanning 5 to 9 selects 6 to 9.
    editor.getSelectionModel().setSelection(node.getStartOffset() + 1, node.getEndOffset());
  }
}
