package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Tells an editor that a location is already opened elsewhere (for example on the other side of
 * a comparison), so it is not opened twice for editing.
 */
public interface AlreadyOpenedChecker extends EditorConfig {

  /**
   * @param editor The editor about to open the location.
   * @param location The location.
   * @return <code>true</code> if the location is already opened in another editor.
   */
  boolean isAlreadyOpened(Editor editor, URL location);
}
