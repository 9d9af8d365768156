/*
 * Bundles, in final fields set once, where an insertion happens: the controller that edits the map
 * document, the map's tree, its selection and the map's location. The constructor stores them
 * exactly as given, with no null checks, so readers get these same references.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.URL;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;

/**
 * Where a topic hierarchy is inserted: the map document, its tree and its selection.
 */
public class MapInsertContext {

  /**
   * The controller of the map document.
   */
  public final AuthorDocumentController2 documentController;

  /**
   * The tree of the map, where the inserted nodes are selected.
   */
  public final DitaMapTree mapTree;

  /**
   * The selection in the map.
   */
  public final MapContext mapContext;

  /**
   * The location of the map; the new topic files are made next to it.
   */
  public final URL mapURL;

  /**
   * Constructor.
   *
   * @param documentController The controller of the map document.
   * @param mapTree The tree of the map.
   * @param mapContext The selection in the map.
   * @param mapURL The location of the map.
   */
  public MapInsertContext(AuthorDocumentController2 documentController, DitaMapTree mapTree,
      MapContext mapContext, URL mapURL) {
    this.documentController = documentController;
    this.mapTree = mapTree;
    this.mapContext = mapContext;
    this.mapURL = mapURL;
  }
}
