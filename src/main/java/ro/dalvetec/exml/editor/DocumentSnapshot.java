/*
 * Finds the document type of a document that is not open in an editor by running a SchemaDetector
 * over its content and keeping the result wrapped in a DocumentTypeSelector.
 * getDocumentTypeSelector returns null until load has been called.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

import ro.dalvetec.io.UrlInputStream;

/**
 * What is learned about a document that is not open in an editor, from its prolog and root
 * element: the document type (framework) it matches.
 */
public class DocumentSnapshot {

  /**
   * The document type selected, <code>null</code> before loading.
   */
  private DocumentTypeSelector documentTypeSelector;

  /**
   * Reads the prolog and the root element of a document and selects its document type.
   *
   * @param url      The document.
   * @param reader   The content of the document.
   * @param fileType The content type of the document.
   */
  public void load(URL url, UrlInputStream reader, String fileType) {
    // Each load uses a fresh detector and replaces the selector of any earlier load.
    SchemaDetector detector = new SchemaDetector();
    detector.detect(url, reader, fileType);
    documentTypeSelector = new DocumentTypeSelector(detector.getDocumentType());
  }

  /**
   * @return The document type selected, <code>null</code> before loading.
   */
  public DocumentTypeSelector getDocumentTypeSelector() {
    return documentTypeSelector;
  }
}
