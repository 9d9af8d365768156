package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * An editor of one resource, as the workspace sees it.
 */
public interface IEditor {

  /**
   * @return The location of the edited resource.
   */
  URL getEditorLocation();

  /**
   * @return <code>true</code> if the content differs from the saved one.
   */
  boolean isModified();

  /**
   * @return The time stamp of the resource when it was loaded or last saved.
   */
  long getModificationTimeStamp();

  /**
   * Saves the content.
   */
  void save();
}
