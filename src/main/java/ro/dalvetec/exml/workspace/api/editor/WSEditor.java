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

  /**
   * @return The page shown, as plugins see it (a WSXMLTextEditorPage for the Text page of an XML
   * document), <code>null</code> if the page gives no access.
   */
  ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage getCurrentPageAccess();
}
