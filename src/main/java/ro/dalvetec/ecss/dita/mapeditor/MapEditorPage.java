package ro.dalvetec.ecss.dita.mapeditor;

import ro.dalvetec.ecss.dita.mapeditor.tree.MapTree;
import ro.dalvetec.exml.editor.EditorPage2;

/**
 * The page of a DITA map editor that shows the map as a tree of topic references.
 */
public interface MapEditorPage extends EditorPage2 {

  /**
   * @return The tree of the map.
   */
  MapTree getMapTree();
}
