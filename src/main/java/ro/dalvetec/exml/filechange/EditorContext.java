package ro.dalvetec.exml.filechange;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.editor.RefreshSupport;

/**
 * The editor whose file is checked for changes made outside of the application.
 */
public interface EditorContext {

  /**
   * @return The location of the edited file, may be <code>null</code> for a new document.
   */
  URL getEditorLocation();

  /**
   * @return More resources whose changes concern the editor (schemas, CSS...), may be <code>null</code>.
   */
  URL[] getAdditionalURLsToCheckForChange();

  /**
   * @return 1 if the editor has unsaved changes, 0 if not.
   */
  int getModifiedStatus();

  /**
   * @param status 1 to mark the editor as having unsaved changes, 0 to clear the mark.
   */
  void setModifiedStatus(int status);

  /**
   * @param modified <code>true</code> if the document changed since the page was last changed.
   */
  void setModifiedSincePageChanged(boolean modified);

  /**
   * @return What refreshes the editor when one of its additional resources changes, may be
   * <code>null</code>.
   */
  RefreshSupport getRefreshSupport();

  /**
   * Sets the editor read-only or not, as the file on disk now allows.
   */
  void reconfigureReadOnly();

  /**
   * Remembers the caret position before the file is checked.
   */
  void saveCurrentPosition();

  /**
   * Puts the caret back where {@link #saveCurrentPosition()} found it.
   */
  void restoreLastSavedPosition();

  /**
   * Loads the document again.
   *
   * @param url The location to load from.
   * @param keepPosition <code>true</code> to keep the caret position.
   *
   * @throws IOException If the document cannot be read.
   */
  void reload(URL url, boolean keepPosition) throws IOException;

  /**
   * Records that the editor now shows the file as it is on disk.
   */
  void updateChangeTime();
}
