/*
 * Context-menu action that puts the plain text of a node, or of the current selection when there
 * is one, on the clipboard as a StringSelection. The text comes from the viewport's
 * getStringForClipboard over a start and an exclusive end.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.datatransfer.StringSelection;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.exml.editor.ClipboardHelper;

/**
 * Copies the text of a node, or of the selection, without its markup.
 */
@SuppressWarnings("serial")
public class AlternateCopyAction extends EditorAction {
  /**
   * The node.
   */
  private final AuthorDomNode node;

  /**
   * @param editor The viewport.
   * @param node The node.
   * @param listener Notified of the edit.
   */
  public AlternateCopyAction(TagModel editor, AuthorDomNode node, EditListener listener) {
    super(editor, messages.getString("Alternate_copy"), null, listener);
    this.node = node;
  }

  @Override
  protected void performAction() {
    int start = node.getStartOffset();
    // End is exclusive, one past the node's end offset; a node spanning 10 to 20 gives start 10
    // and end 21, so 11 characters are copied.
    int end = node.getEndOffset() + 1;
    // A non-empty selection wins over the node, and its interval end is used as the exclusive end.
    if (editor.getSelectionModel() != null && editor.getSelectionModel().hasSelection()) {
      start = editor.getSelectionModel().getSelectionInterval().getStartOffset();
      end = editor.getSelectionModel().getSelectionInterval().getEndOffset();
    }
    // The length is end - start, matching the exclusive end chosen above.
    ClipboardHelper.setClipboardContents(
        new StringSelection(editor.getStringForClipboard(start, end - start)), null);
  }
}
