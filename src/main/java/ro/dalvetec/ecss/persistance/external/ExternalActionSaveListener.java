/*
 * Connects the reload logic to the editor manager: every URL the editor manager reports as saved
 * is passed to onFileSaved, which decides whether any document type must reload its external
 * actions.
 */
package ro.dalvetec.ecss.persistance.external;

import java.net.URL;

import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;

public class ExternalActionSaveListener extends ExternalActionReloader {

  /**
   * Reload external actions after an external action file is saved.
   * 
   * @param em Editor manager.
   */
  public void registerSaveListener(EditorManager em) {
    // Each call registers a new adapter that forwards editorSaved to this instance.
    em.addEditorManagerListener(new EditorManagerAdapter() {
      @Override
      public void editorSaved(URL url) {
        ExternalActionSaveListener.this.onFileSaved(url);
      }
    });
  }
}
