/*
 * Pastes an Author fragment from the clipboard at the start of the selection recorded when the
 * menu was built. The clipboard snapshot taken with the menu wins when it has contents; otherwise
 * the system clipboard is read when the action runs.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.editor.ClipboardInfo;
import ro.dalvetec.exml.editor.SelectionInfo;
import ro.dalvetec.i18n.I18nManager;

/**
 * Pastes copied table rows before the selected cells.
 */
@SuppressWarnings("serial")
public class TablePasteAction extends AbstractAction {
  private final TagModel editor;
  private final SelectionInfo selectionInfo;
  private final ClipboardInfo clipboardInfo;

  /**
   * @param editor The viewport.
   * @param selectionInfo The selection the menu was invoked on.
   * @param clipboardInfo The clipboard when the menu was invoked, <code>null</code> to read it.
   */
  public TablePasteAction(TagModel editor, SelectionInfo selectionInfo, ClipboardInfo clipboardInfo) {
    super(I18nManager.getTranslator().getString("Edit_Paste"));
    this.editor = editor;
    this.selectionInfo = selectionInfo;
    this.clipboardInfo = clipboardInfo;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Transferable contents = clipboardInfo != null && clipboardInfo.getContents() != null
        ? clipboardInfo.getContents() : ClipboardHelper.getSystemClipboardContents();
    // Anything other than Author content, or a missing selection, makes the action do nothing;
    // plain text is never pasted here.
    if (contents instanceof AuthorTransferable && selectionInfo != null) {
      AuthorClipboardObject object = ((AuthorTransferable) contents).getContent();
      if (object != null && object.getFragment() != null) {
        // The fragment goes in at the recorded start offset, so it lands before the first selected
        // cell; a selection starting at 120 inserts at 120.
        editor.getController().insertFragment(selectionInfo.getStartOffset(), object.getFragment());
      }
    }
  }
}
