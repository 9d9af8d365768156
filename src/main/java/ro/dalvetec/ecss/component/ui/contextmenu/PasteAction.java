/*
 * Context-menu action that pastes before a node, after it, or at the caret in place of the
 * selection. It reads the clipboard snapshot taken when the menu opened, or else the system
 * clipboard. Inside one compound edit, it works out the offset, deletes the selection for a caret
 * paste, and inserts either an Author fragment or plain text.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.editor.ClipboardInfo;
import ro.dalvetec.exml.editor.SelectionInfo;

/**
 * Pastes the clipboard content at the caret (replacing the selection), before a node or after it.
 */
@SuppressWarnings("serial")
public class PasteAction extends EditorAction {
  /**
   * Pastes before the node.
   */
  public static final int BEFORE = 0;
  /**
   * Pastes after the node.
   */
  public static final int AFTER = 1;
  /**
   * Pastes at the caret, replacing the selection.
   */
  public static final int AT_CARET = 3;

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(PasteAction.class.getName());

  /**
   * The node the BEFORE and AFTER offsets come from, and the fallback offset for an AT_CARET paste
   * with no selection interval.
   */
  private final AuthorDomNode node;
  /**
   * One of the constants; any value other than BEFORE or AFTER acts as AT_CARET.
   */
  private final int where;
  /**
   * Snapshot of the clipboard from when the menu opened; it may be null or have null contents.
   */
  private final ClipboardInfo clipboardInfo;

  /**
   * @param editor The viewport.
   * @param node The node the menu is for.
   * @param where {@link #BEFORE}, {@link #AFTER} or {@link #AT_CARET}.
   * @param listener Notified of the edit.
   * @param selectionInfo The selection the menu was invoked on.
   * @param clipboardInfo The clipboard when the menu was invoked, <code>null</code> to read it.
   */
  public PasteAction(TagModel editor, AuthorDomNode node, int where, EditListener listener,
      SelectionInfo selectionInfo, ClipboardInfo clipboardInfo) {
    // The label follows where: BEFORE and AFTER get their own keys, and every other value gets the
    // generic paste label.
    super(editor, messages.getString(
        where == BEFORE ? "Paste_before" : where == AFTER ? "Paste_after" : "Edit_Paste"), null, listener);
    this.node = node;
    this.where = where;
    this.clipboardInfo = clipboardInfo;
  }

  @Override
  protected void performAction() {
    // A non-null snapshot is preferred over the live system clipboard.
    Transferable contents = clipboardInfo != null && clipboardInfo.getContents() != null
        ? clipboardInfo.getContents() : ClipboardHelper.getSystemClipboardContents();
    // With nothing to paste, the method returns before any compound edit is opened.
    if (contents == null) {
      return;
    }
    AuthorDocumentController2 controller = editor.getController();
    // The selection delete and the insert form one compound edit, and endCompoundEdit is in
    // finally so the edit is always closed.
    controller.beginCompoundEdit();
    try {
      int offset;
      if (where == BEFORE) {
        offset = node.getStartOffset();
      } else if (where == AFTER) {
        // One past the node's end offset, so a node ending at 20 gives a paste at 21.
        offset = node.getEndOffset() + 1;
      } else if (editor.getSelectionModel().hasSelection()) {
        ContentInterval selection = editor.getSelectionModel().getSelectionInterval();
        offset = selection.getStartOffset();
        // The delete is given the interval end minus one, the same inclusive end that
        // EditOperations passes to delete; for a selection from 5 to 9, offsets 5 to 8 are removed
        // and the paste goes at 5.
        controller.delete(selection.getStartOffset(), selection.getEndOffset() - 1);
      } else {
        // With no selection, the paste goes at the start of the selection interval, which is the
        // caret; the node's start is used only when there is no interval.
        offset = editor.getSelectionModel().getSelectionInterval() != null
            ? editor.getSelectionModel().getSelectionInterval().getStartOffset() : node.getStartOffset();
      }
      // An Author fragment is preferred over plain text; with neither flavor, nothing is inserted,
      // but a selection deleted above stays deleted.
      if (contents.isDataFlavorSupported(AuthorTransferable.AUTHOR_FLAVOR)) {
        AuthorClipboardObject object = (AuthorClipboardObject) contents.getTransferData(AuthorTransferable.AUTHOR_FLAVOR);
        controller.insertFragment(offset, object.getFragment());
      } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        controller.insertText(offset, (String) contents.getTransferData(DataFlavor.stringFlavor));
      }
    } catch (UnsupportedFlavorException | IOException e) {
      // Only flavor and I/O failures are logged here; other exceptions leave the method after the
      // compound edit is closed.
      logger.warn(e, e);
    } finally {
      controller.endCompoundEdit();
    }
  }
}
