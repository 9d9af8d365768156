/*
 * Creates DocumentResource objects from location strings, leaving the reading of the document to
 * the resource itself.
 */
package ro.dalvetec.exml.resources;

import java.io.IOException;
import java.net.URL;

/**
 * Loads documents of the workspace for changes without an editor.
 */
public class DocumentResourceFactory {

  /**
   * @param url The location of the document.
   * @param fileType The type of the document, may be <code>null</code>.
   * @param useOpenedEditor <code>true</code> to take the text of an open editor; there are no
   * editors to take it from here, the file is read.
   * @param readOnly <code>true</code> if the document is not changed.
   * @param showErrors <code>true</code> to show the problems of loading it.
   * @param detectEncoding <code>true</code> to detect the encoding from the content.
   *
   * @return The document.
   *
   * @throws IOException If the location is not valid.
   */
  public DocumentResource createDocumentResource(String url, String fileType, boolean useOpenedEditor,
      boolean readOnly, boolean showErrors, boolean detectEncoding) throws IOException {
    // Only the URL and file type are used; the URL constructor throws MalformedURLException, which
    // is an IOException, for an invalid location, and nothing is read until the resource's
    // document is requested.
    return new DocumentResource(new URL(url), fileType);
  }
}
