/*
 * Wraps the document type chosen for a document in a holder fixed at construction; a null value
 * means the document matched no type, so every caller of getDocumentType must check for null.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * The document type (framework) selected for a document.
 */
public class DocumentTypeSelector {

  /**
   * The document type, <code>null</code> if the document matches none.
   */
  private final DocumentTypePO documentType;

  /**
   * @param documentType The document type, <code>null</code> if the document matches none.
   */
  public DocumentTypeSelector(DocumentTypePO documentType) {
    this.documentType = documentType;
  }

  /**
   * @return The document type, <code>null</code> if the document matches none.
   */
  public DocumentTypePO getDocumentType() {
    return documentType;
  }
}
