package ro.dalvetec.ecss.controller;

import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * The controller of the map document shown in the DITA Maps Manager.
 */
public interface MapController {

  /**
   * @return The map document, <code>null</code> when no map is loaded.
   */
  AuthorDocument getDocumentInfo();
}
