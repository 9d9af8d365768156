/*
 * Abstract view of one open web document that ties the editor access to the document type.
 * Subclasses must supply both, while review support is optional.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;

/**
 * The editing model of one document opened in the web author: the Author document with the
 * access to it and its document type.
 */
public abstract class AuthorDocumentModel {

  /**
   * @return The access to the Author document of the model.
   */
  public abstract AuthorAccess getAuthorAccess();

  /**
   * @return The document type of the document.
   */
  public abstract DocumentTypeProvider getDocTypeProvider();

  /**
   * @return The review (track changes and comments) operations of the document,
   *         <code>null</code> when the model offers none.
   */
  public ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController getReviewController() {
    // Models that do not override this offer no review controller, so callers must check for null
    // before using track changes or comments.
    return null;
  }
}
