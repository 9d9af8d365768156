/*
 * Cuts or copies the rows of a multi-interval selection as one clipboard entry. The intervals are
 * sorted by start, and each row is serialized to XML and to clipboard text. A single
 * AuthorClipboardObject, running from the first row's start to the last row's end, goes on the
 * clipboard before any deletion.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.exml.editor.ClipboardHelper;

/**
 * Edits of whole table rows, for a selection made of table rows.
 */
public class TableRowsSupport {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TableRowsSupport.class.getName());

  private TableRowsSupport() {
  }

  /**
   * Cuts or copies the selected table rows to the clipboard.
   *
   * @param editor The viewport.
   * @param cut <code>true</code> to delete the rows after copying them.
   * @param asText <code>true</code> to put only their text on the clipboard.
   */
  public static void cutOrCopyRows(TagModel editor, boolean cut, boolean asText) {
    List<ContentInterval> rows = new ArrayList<>(editor.getSelectionModel().getSelectionIntervals());
    if (rows.isEmpty()) {
      return;
    }
    // Sorting puts the rows in document order, which the XML and text concatenation and the
    // backward deletion below both rely on.
    rows.sort((a, b) -> Integer.compare(a.getStartOffset(), b.getStartOffset()));
    AuthorDocumentController2 controller = editor.getController();
    try {
      int start = rows.get(0).getStartOffset();
      int end = rows.get(rows.size() - 1).getEndOffset();
      StringBuilder xml = new StringBuilder();
      StringBuilder text = new StringBuilder();
      for (ContentInterval row : rows) {
        xml.append(controller.serializeFragmentToXML(
            controller.createDocumentFragment(row.getStartOffset(), row.getEndOffset() - 1)));
        if (text.length() > 0) {
          text.append('\n');
        }
        text.append(editor.getStringForClipboard(row.getStartOffset(), row.getLength()));
      }
      // With asText the fragment and the XML are null, so only the newline-joined text is kept;
      // otherwise the fragment spans the whole range from the first start to the last end,
      // including anything between rows that are not adjacent.
      AuthorClipboardObject content = new AuthorClipboardObject(
          asText ? null : controller.createDocumentFragment(start, end - 1),
          asText ? null : xml.toString(), text.toString());
      ClipboardHelper.setClipboardContents(new AuthorTransferable(content), null);
      if (cut) {
        controller.beginCompoundEdit();
        try {
          // Deleting from the last row back keeps the earlier rows' offsets valid.
          for (int i = rows.size() - 1; i >= 0; i--) {
            controller.delete(rows.get(i).getStartOffset(), rows.get(i).getEndOffset() - 1);
          }
        } finally {
          controller.endCompoundEdit();
        }
      }
      editor.clipboardOperationPerformed();
    } catch (BadLocationException e) {
      logger.warn(e, e);
    }
  }
}
