package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * A handle to an editor tab, whose editor may not be created or loaded yet.
 */
public interface EditorHandle {

  /**
   * @param create <code>true</code> to create the editor if it does not exist yet.
   *
   * @return The editor, <code>null</code> if it is not created and <code>create</code> is false.
   */
  IEditor getEditor(boolean create);

  /**
   * @return The location of the edited resource.
   */
  URL getEditorLocation();

  /**
   * @return <code>true</code> if the editor exists.
   */
  boolean isOpen();

  /**
   * @return <code>true</code> if the editor exists (the same as {@link #isOpen()}).
   */
  boolean isOpened();

  /**
   * @return <code>true</code> if the editor exists and its content is loaded.
   */
  boolean isLoaded();

  /**
   * @return <code>true</code> if the editor can be used (created and loaded).
   */
  boolean isEditorReady();

  /**
   * @return <code>true</code> if the content differs from the saved one.
   */
  boolean isModified();
}
