package ro.dalvetec.exml.workspace.api.editor;

import java.net.URL;

/**
 * An editor of the workspace, as plugins see it.
 */
public interface WSEditor {

  /**
   * @return The location of the edited document.
   */
  URL getEditorLocation();

  /**
   * @return The ID of the page shown: "Text", "Author", "Grid"...
   */
  String getCurrentPageID();
}
