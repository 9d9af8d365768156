package ro.dalvetec.exml.editor.documents;

import java.net.URL;

/**
 * Closes the open documents.
 */
public interface DocumentCloser {

  /**
   * @param url An open document.
   *
   * @return <code>true</code> if it closed.
   */
  boolean closeDocument(URL url);

  /**
   * @return <code>true</code> if all the documents closed.
   */
  boolean closeAllDocuments();
}
