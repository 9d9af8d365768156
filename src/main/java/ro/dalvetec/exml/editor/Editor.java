package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * An editor of a document at a location.
 */
public interface Editor {

  /**
   * @return The location of the edited document, or <code>null</code> for a new one.
   */
  URL getEditorLocation();
}
