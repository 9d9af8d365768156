package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorUtilAccess;

/**
 * Access to the parts of an Author editor: its document model, its view and the utilities that
 * extensions use.
 */
public interface AuthorAccess {

  /**
   * @return The controller that edits the document model.
   */
  AuthorDocumentController getDocumentController();

  /**
   * @return Access to the editor: caret, selection, styles, location.
   */
  AuthorEditorAccess getEditorAccess();

  /**
   * @return URL and file utilities.
   */
  AuthorUtilAccess getUtilAccess();

  /**
   * @return The messages of the document type (framework) of the edited document.
   */
  AuthorResourceBundle getAuthorResourceBundle();
}
