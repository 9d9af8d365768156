package ro.dalvetec.exml.editor.documents;

import java.io.IOException;
import java.net.URL;

/**
 * Opens documents in editors.
 */
public interface FileOpener {

  /**
   * @param url The document.
   * @param framework The framework to open it with, <code>null</code> to detect it.
   * @param viewMode The page to show it in, <code>null</code> for the default.
   *
   * @return The editor that shows it, <code>null</code> if it was not opened.
   *
   * @throws IOException If the document cannot be read.
   */
  Object open(URL url, String framework, String viewMode) throws IOException;
}
