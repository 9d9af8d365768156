/*
 * Attaches one DocumentUndoManager to a Swing document, both as its undoable-edit listener and as
 * a document property. Later lookups by document then find the same instance without keeping a map
 * of their own.
 */
package ro.dalvetec.document;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Gives text components an undo manager: installed as a listener of the document, and kept as a
 * document property so it can be found again.
 */
public class UndoUtil {

  /**
   * The document property holding the undo manager.
   */
  private static final String UNDO_MANAGER_PROPERTY = "undo.manager";

  /**
   * Private constructor.
   */
  private UndoUtil() {
  }

  /**
   * Installs an undo manager on the document of a text component, if it has none yet.
   *
   * @param component The text component.
   *
   * @return The undo manager.
   */
  public static DocumentUndoManager installUndoManager(JTextComponent component) {
    Document doc = component.getDocument();
    // Calling this again returns the manager already stored. No second listener is added, which
    // would record every edit twice.
    DocumentUndoManager manager = getUndoManager(doc);
    if (manager == null) {
      manager = new DocumentUndoManager();
      doc.addUndoableEditListener(manager);
      doc.putProperty(UNDO_MANAGER_PROPERTY, manager);
    }
    return manager;
  }

  /**
   * @param doc A document.
   *
   * @return Its undo manager, <code>null</code> if none was installed.
   */
  public static DocumentUndoManager getUndoManager(Document doc) {
    Object manager = doc != null ? doc.getProperty(UNDO_MANAGER_PROPERTY) : null;
    // The instanceof test turns both a missing property and a value of another type into null.
    return manager instanceof DocumentUndoManager ? (DocumentUndoManager) manager : null;
  }
}
