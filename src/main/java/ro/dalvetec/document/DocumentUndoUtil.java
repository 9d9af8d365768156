/*
 * Builds an UndoableEditSupport that forwards edits to the undo listeners a document already has,
 * so edits that are not text changes land in the same undo history as typing.
 */
package ro.dalvetec.document;

import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.undo.UndoableEditSupport;

/**
 * Posts edits that are not text changes (comment changes, for example) to the undo history of a
 * document.
 */
public class DocumentUndoUtil {

  /**
   * Utility class.
   */
  private DocumentUndoUtil() {
  }

  /**
   * @param doc A document.
   * @return Posts edits to the undo listeners of the document, <code>null</code> if it has none.
   */
  public static UndoableEditSupport getUndoSupport(Document doc) {
    UndoableEditSupport support = null;
    if (doc instanceof AbstractDocument) {
      // The listeners are copied at this moment; one added to the document later is not told of
      // edits posted through this support, and a new support is built on every call.
      UndoableEditListener[] listeners = ((AbstractDocument) doc).getUndoableEditListeners();
      if (listeners.length > 0) {
        // The document is the source of the posted events; a document that is not an
        // AbstractDocument, or has no listeners, gives null.
        support = new UndoableEditSupport(doc);
        for (UndoableEditListener listener : listeners) {
          support.addUndoableEditListener(listener);
        }
      }
    }
    return support;
  }
}
