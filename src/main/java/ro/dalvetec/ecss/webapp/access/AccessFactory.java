/*
 * Creates the access object that the strict editing checks use on the server. It is registered
 * through StrictEditingSupport.AccessProvider. Only the document controller is available; the
 * editor access, util access and resource bundle are always null, so a check that uses them must
 * handle null.
 */
package ro.dalvetec.ecss.webapp.access;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorUtilAccess;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.strictediting.StrictEditingSupport;

/**
 * Makes the access the strict editing checks of the web author run with: the document controller
 * alone, since a server-side model has no editor view.
 */
public class AccessFactory implements StrictEditingSupport.AccessProvider {
  @Override
  public AuthorAccess createAccess(final AuthorDocumentController controller) {
    // The anonymous class keeps the controller it was given, so each document gets its own access
    // object.
    return new AuthorAccess() {
      @Override
      public AuthorDocumentController getDocumentController() {
        return controller;
      }

      @Override
      public AuthorEditorAccess getEditorAccess() {
        return null;
      }

      @Override
      public AuthorUtilAccess getUtilAccess() {
        return null;
      }

      @Override
      public AuthorResourceBundle getAuthorResourceBundle() {
        return null;
      }
    };
  }
}
