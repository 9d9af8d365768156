/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the loader of a document into the engine model. The engine that parses the document and
 * builds its model is not present, so loading reports that.
 */
package ro.dalvetec.ecss.dom;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;

/**
 * Loads a document into the Author model.
 */
public class AuthorDocumentLoader {

  private final URL url;

  /**
   * @param url The location of the document.
   * @param reader The content.
   * @param documentType The document type, may be <code>null</code>.
   */
  public AuthorDocumentLoader(URL url, Reader reader, Object documentType) {
    this.url = url;
  }

  /**
   * @return The controller of the loaded document.
   * @throws IOException Always: the engine is not present.
   */
  public AuthorDocumentController getAuthorDocumentController() throws IOException {
    throw new IOException("The Author engine is not present; " + url + " cannot be loaded.");
  }
}
