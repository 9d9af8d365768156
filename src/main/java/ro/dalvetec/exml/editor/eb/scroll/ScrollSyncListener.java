package ro.dalvetec.exml.editor.eb.scroll;

import java.util.List;

import ro.dalvetec.exml.editor.markdown.CaretAnchor;

/**
 * Receives the scroll and caret changes of the source editor, to follow them in a preview.
 */
public interface ScrollSyncListener {

  /**
   * @param autoScroll <code>true</code> to scroll the preview to its caret.
   */
  void setAutoScroll(boolean autoScroll);

  /**
   * Places the preview caret at the source caret and scrolls to the source line.
   *
   * @param anchors The caret and, for a selection, the mark, in preview offsets.
   * @param sourceLine The view offset of the selection start in the source, -1 not to scroll.
   */
  void refreshAndSync(List<CaretAnchor> anchors, int sourceLine);

  /**
   * @param line The first visible source line.
   */
  void scrollToLine(int line);
}
