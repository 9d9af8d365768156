package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Listener for an editor save.
 */
public interface EditorSaveListener {
  /**
   * Notification that the save has just finished with errors.
   * 
   * @param url The URL that was not saved.
   */
  default void editorSaveFailed(URL url) {
    // Ignore by default.
  }

  /**
   * Notification that the save has just finished successfully.
   * 
   * @param url The URL that was saved.
   */
  default void editorSaved(URL url) {
    // Ignore by default.
  }
  
  /**
   * Notification that the document is about to be saved.
   * 
   * @param url The URL that will be saved.
   */
  default void editorAboutToBeSaved(URL url) {
    // Ignore by default.
  }
}
