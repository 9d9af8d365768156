package ro.dalvetec.exml.workspace.api.listeners;

import java.net.URL;

/**
 * Notified when editors are opened, selected and closed. Each method does nothing by default.
 */
public abstract class WSEditorChangeListener {

  /**
   * @param editorLocation The location of the opened editor.
   */
  public void editorOpened(URL editorLocation) {
    // Nothing by default.
  }

  /**
   * @param editorLocation The location of the selected editor.
   */
  public void editorSelected(URL editorLocation) {
    // Nothing by default.
  }

  /**
   * @param editorLocation The location of the closed editor.
   */
  public void editorClosed(URL editorLocation) {
    // Nothing by default.
  }
}
