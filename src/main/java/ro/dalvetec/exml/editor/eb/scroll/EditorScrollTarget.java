package ro.dalvetec.exml.editor.eb.scroll;

import java.util.List;

import ro.dalvetec.exml.editor.markdown.CaretAnchor;

/**
 * The source editor a preview synchronizes with: the preview scrolls it and moves its caret.
 */
public interface EditorScrollTarget {

  /**
   * @param position The offset, in preview mapping, to scroll to.
   */
  void syncScrollInEditor(int position);

  /**
   * @param caretAnchor The caret and, for a selection, the mark, in preview mapping.
   * @param srcLinesCount The number of lines of the element holding the caret.
   */
  void syncCaretInEditor(List<CaretAnchor> caretAnchor, int srcLinesCount);

  /**
   * @param percentage The part of the preview scrolled, 0 to 1.
   */
  void syncScrollInEditorByPercentage(float percentage);

  /**
   * Sends the editor caret to the preview.
   */
  void syncCaretNeeded();

  /**
   * Sends the editor scroll position to the preview, without mapping.
   */
  void syncScrollWithoutBackmappingNeeded();

  /**
   * @param visible <code>true</code> to show the editor caret.
   * @param blinkRate The caret blink rate, -1 to keep it.
   */
  void setCaretVisibleStateInEditor(boolean visible, int blinkRate);

  /**
   * @param caretOffset An offset, in preview mapping.
   * @param linesSize The number of lines to search.
   * @return The caret anchor of the offset over several lines.
   */
  CaretAnchor getCaretMDAnchorWithMultipleLinesContent(int caretOffset, int linesSize);
}
