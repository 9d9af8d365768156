/*
 * Wraps a viewport and turns its selection model into a fresh list of selected intervals sorted by
 * descending start. EditOperations.delete uses that list when it has no nodes, deleting each
 * interval in turn without shifting the ones still to come.
 */
package ro.dalvetec.ecss.component.ui.edit;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Reads the selected intervals of a viewport, last first, so that edits on them keep the offsets
 * of the ones still to be edited.
 */
public class SelectionHelper {
  /**
   * The viewport.
   */
  private final TagModel editor;

  /**
   * @param editor The viewport.
   */
  public SelectionHelper(TagModel editor) {
    this.editor = editor;
  }

  /**
   * @return The selected intervals, the last in the document first; empty without a selection.
   */
  public List<ContentInterval> getSelectedIntervalsReversed() {
    List<ContentInterval> result = new ArrayList<>();
    AuthorSelectionModel model = editor.getSelectionModel();
    // With no model or an empty selection, the result stays empty.
    if (model != null && model.hasSelection()) {
      List<ContentInterval> intervals = model.getSelectionIntervals();
      // When the model reports no interval list, the single selection interval stands for the
      // whole selection.
      if (intervals == null || intervals.isEmpty()) {
        result.add(model.getSelectionInterval());
      } else {
        result.addAll(intervals);
      }
      // The sort works on the new list, so the model's own list keeps its order; starts 5, 40 and
      // 20 become 40, 20 and 5.
      result.sort((a, b) -> Integer.compare(b.getStartOffset(), a.getStartOffset()));
    }
    return result;
  }
}
