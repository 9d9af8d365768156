package ro.dalvetec.exml.editor.opener;

import java.net.URL;

/**
 * Opens a resource in the editor.
 */
public interface FileOpener {

  /**
   * @param url The location of the resource.
   */
  void open(URL url);
}
