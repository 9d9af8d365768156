/*
 * Static helper reporting whether a viewport has a selection, treating a missing selection model
 * as no selection.
 */
package ro.dalvetec.ecss.component;

/**
 * The selection state of an Author viewport.
 */
public class SelectionState {

  private SelectionState() {
  }

  /**
   * @param editor The viewport.
   * @return <code>true</code> if the viewport has a selection.
   */
  public static boolean hasSelection(TagModel editor) {
    return editor.getSelectionModel() != null && editor.getSelectionModel().hasSelection();
  }
}
