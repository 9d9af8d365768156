/*
 * Supplies the concrete model for the base builder, passing on the controller and the location,
 * version validators and session attributes set on the builder.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.ecss.controller.AuthorDocumentControllerImpl;
import ro.dalvetec.ecss.webapp.AuthorDocumentModelImpl;

/**
 * Builds the editing model of a document edited in the web author.
 */
public class InternalAuthorDocumentBuilder extends InternalDocumentBuilderBase {
  @Override
  protected AuthorDocumentModel createModel(AuthorDocumentControllerImpl controller) {
    return new AuthorDocumentModelImpl(controller, systemId, contentEtag, sessionAttributes);
  }
}
