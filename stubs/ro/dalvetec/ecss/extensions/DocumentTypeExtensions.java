/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the Author extensions of a document type; without the engine it has no reference resolver.
 */
package ro.dalvetec.ecss.extensions;

import java.net.URL;

import ro.dalvetec.ecss.extensions.api.AuthorReferenceResolver;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * The Author extensions of a document type.
 */
public class DocumentTypeExtensions {

  /** The document type. */
  private final DocumentTypePO documentType;
  /** The document location. */
  private final URL location;

  /**
   * @param documentType The document type.
   * @param location The document location.
   */
  public DocumentTypeExtensions(DocumentTypePO documentType, URL location) {
    this.documentType = documentType;
    this.location = location;
  }

  /**
   * @return The reference resolver of the document type, <code>null</code> if none.
   */
  public AuthorReferenceResolver createAuthorReferenceResolver() {
    return null;
  }
}
