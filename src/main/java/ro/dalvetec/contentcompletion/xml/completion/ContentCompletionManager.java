/*
 * Holds the document type provider that an editor's completion follows, together with the document
 * provider given at construction. The constructor sets a first provider and install replaces it
 * with any other. uninstall clears it only when handed the provider currently held, and
 * getDocumentTypeProvider then returns null until the next install.
 */
package ro.dalvetec.contentcompletion.xml.completion;

import ro.dalvetec.document.SyntaxDocumentProvider;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;

/**
 * Ties the content completion of an editor to its document type: installed on the document type
 * provider, it follows the document type the completion configuration comes from.
 */
public class ContentCompletionManager {

  /** The document type of the editor. */
  private DocumentTypeProvider documentTypeProvider;

  /** Gives the document. */
  private final SyntaxDocumentProvider documentProvider;

  /**
   * Constructor.
   *
   * @param documentTypeProvider The document type of the editor.
   * @param documentProvider Gives the document.
   */
  public ContentCompletionManager(DocumentTypeProvider documentTypeProvider, SyntaxDocumentProvider documentProvider) {
    this.documentTypeProvider = documentTypeProvider;
    this.documentProvider = documentProvider;
  }

  /**
   * @param provider The document type provider the completion follows.
   */
  public void install(DocumentTypeProvider provider) {
    this.documentTypeProvider = provider;
  }

  /**
   * @param provider The document type provider to stop following.
   */
  public void uninstall(DocumentTypeProvider provider) {
    // Identity comparison: uninstalling a provider that a later install already replaced leaves
    // the later one in place.
    if (this.documentTypeProvider == provider) {
      this.documentTypeProvider = null;
    }
  }

  /**
   * @return The document type provider followed, <code>null</code> when uninstalled.
   */
  public DocumentTypeProvider getDocumentTypeProvider() {
    return documentTypeProvider;
  }

  /**
   * @return Gives the document.
   */
  public SyntaxDocumentProvider getDocumentProvider() {
    return documentProvider;
  }
}
