package ro.dalvetec.ecss.extensions.api;

import java.util.List;

/**
 * The selection of an Author editor: one or more content intervals.
 */
public interface AuthorSelectionModel {

  /**
   * @return <code>true</code> when something is selected.
   */
  boolean hasSelection();

  /**
   * @return The interval covering the whole selection.
   */
  ContentInterval getSelectionInterval();

  /**
   * @return The selected intervals.
   */
  List<ContentInterval> getSelectionIntervals();

  /**
   * Selects one interval.
   *
   * @param startOffset The start offset.
   * @param endOffset The end offset.
   */
  void setSelection(int startOffset, int endOffset);

  /**
   * Selects several intervals.
   *
   * @param intervals The intervals.
   * @param moveCaret <code>true</code> to move the caret to the end of the last interval.
   */
  void setSelectionIntervals(List<ContentInterval> intervals, boolean moveCaret);

  /**
   * @return How the selection is to be understood (text, table rows...).
   */
  SelectionInterpretationMode getSelectionInterpretationMode();
}
