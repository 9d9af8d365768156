/*
 * Fixes the settings shared by map editors: the base editor is built with the "text/xml" content
 * type, the file extension is "ditamap" and the help page is "dita-map-manager". Subclasses supply
 * everything else.
 */
package ro.dalvetec.ecss.dita.mapeditor;

import java.awt.Frame;

import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * The editor of a DITA map: its pages show the map as a tree of topic references (the DITA Maps
 * Manager page) and as text.
 */
@SuppressWarnings("serial")
public abstract class DitaMapEditor extends BaseEditor {

  /**
   * Constructor.
   *
   * @param parentFrame The frame that holds the editor.
   * @param editorManager The manager of the editor.
   * @param markerSet The markers of the editor.
   * @param markerManager The marker manager.
   */
  protected DitaMapEditor(Frame parentFrame, EditorManager editorManager, MarkerSet markerSet,
      MarkerManager markerManager) {
    super(parentFrame, editorManager, "text/xml", markerSet, markerManager);
  }

  @Override
  public String getFileExtension() {
    return "ditamap";
  }

  @Override
  public String getHelpPageID() {
    return "dita-map-manager";
  }
}
