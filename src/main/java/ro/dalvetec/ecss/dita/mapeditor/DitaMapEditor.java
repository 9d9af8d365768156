package ro.dalvetec.ecss.dita.mapeditor;

import ro.dalvetec.exml.editor.BaseEditor;

/**
 * The editor of a DITA map: its pages show the map as a tree of topic references (the DITA Maps
 * Manager page) and as text.
 */
@SuppressWarnings("serial")
public abstract class DitaMapEditor extends BaseEditor {

  @Override
  public String getFileExtension() {
    return "ditamap";
  }

  @Override
  public String getHelpPageID() {
    return "dita-map-manager";
  }
}
