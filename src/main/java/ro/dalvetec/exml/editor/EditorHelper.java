/*
 * Static helpers that record an editor's current page and caret in the shared editor state
 * manager, so a document can reopen where it was left.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.state.EditorStateInfo;
import ro.dalvetec.exml.editor.state.EditorStateManager;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor;

/**
 * Editor helpers.
 */
public class EditorHelper {

  /**
   * Not instantiated.
   */
  private EditorHelper() {
  }

  /**
   * Keeps the page and caret of an editor, so that the document opens again where it was left.
   *
   * @param editor The editor.
   * @param onlyIfModified <code>true</code> to keep the state only for a modified document.
   */
  public static void saveEditorState(AbstractXmlEditor editor, boolean onlyIfModified) {
    EditorPage2 page = editor.getCurrentPage();
    // The state is stored only when the document has a location and the editor has a current page;
    // with onlyIfModified set, an unmodified document leaves any earlier state alone. It is keyed
    // by the location's external form and holds the page id and the caret offset, which may be -1.
    if (editor.getEditorLocation() != null && page != null && (!onlyIfModified || editor.isModified())) {
      EditorStateManager.getInstance().setEditorState(editor.getEditorLocation().toExternalForm(),
          new EditorStateInfo(page.getPageID(), page.getCaretOffset()));
    }
  }
}
