/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: access to the editing of
 * the map document shown in the Maps Manager tree.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;

/**
 * Access to the editing of the map document of the tree.
 */
public interface MapEditorAccess {
  /**
   * @return The controller of the map document.
   */
  AuthorDocumentController2 getController();
}
