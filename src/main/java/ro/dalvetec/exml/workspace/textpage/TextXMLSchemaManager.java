/*
 * Holds the document, its document type provider and the page as given, unchanged, and hands them
 * back. No schema lookup is done here.
 */
package ro.dalvetec.exml.workspace.textpage;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;

/**
 * The schema information of the document of an XML Text page: the document, the document type
 * that gives its schema and the page.
 */
public class TextXMLSchemaManager implements WSTextXMLSchemaManager {

  private final SyntaxDocumentBase document;
  private final DocumentTypeProvider documentTypeProvider;
  private final TextPage page;

  /**
   * @param document The document.
   * @param documentTypeProvider Gives the document type, may be <code>null</code>.
   * @param page The page.
   */
  public TextXMLSchemaManager(SyntaxDocumentBase document, DocumentTypeProvider documentTypeProvider, TextPage page) {
    this.document = document;
    // The provider may be null, so every caller of getDocumentTypeProvider must handle null.
    this.documentTypeProvider = documentTypeProvider;
    this.page = page;
  }

  /** @return The document. */
  public SyntaxDocumentBase getDocument() {
    return document;
  }

  /** @return Gives the document type, may be <code>null</code>. */
  public DocumentTypeProvider getDocumentTypeProvider() {
    return documentTypeProvider;
  }

  /** @return The page. */
  public TextPage getPage() {
    return page;
  }
}
