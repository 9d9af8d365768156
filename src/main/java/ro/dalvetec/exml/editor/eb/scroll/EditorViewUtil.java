package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.editor.CCTextArea;
import ro.dalvetec.document.ComponentBindableDocument;

/**
 * Miscellaneous view-geometry helpers for a text editor pane.
 *
 * <p>All members are {@code static}; the private constructor prevents
 * instantiation.
 */
public class EditorViewUtil {
  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(EditorViewUtil.class);

  /**
   * Private constructor to prevent instantiation of this utility class.
   */
  private EditorViewUtil() {
  }

  /**
   * Find a line with text, starting from the first visible line.
   * @param editor the editor.
   * @param doc the document.
   * @return a line number with text.
   */
  public static int findNonEmptyLine(CCTextArea editor, ComponentBindableDocument doc) {
    int line = -1;
    // The model offset under the top-left corner of the viewport gives the first visible line.
    int viewModelPosition = editor.viewToModel(editor.scrollPane.getViewport().getViewPosition());
    try {
      final int lineCount = doc.getLineCount();
      line = doc.getLineOfOffset(viewModelPosition);
      String text = doc.getLineText(line).toString();
      // Lines are skipped while their text is empty. If a line lookup throws, the last line
      // reached is returned; if it throws before any line is found, -1 is returned.
      while (text.isEmpty() && line <= lineCount) {
        line++;
        text = doc.getLineText(line).toString();
      }
    } catch (BadLocationException e) {
      logger.debug(e.getMessage(), e);
    }
    return line;
  }

  /**
   * Obtain the view offset for a given model offset.
   * @param modelOffset The model offset.
   * @param editor the editor.
   * @return The view offset, or -1 when it is not possible to obtain it.
   */
  public static int getLineViewOffset(int modelOffset, CCTextArea editor) {
    int lineViewOffset = -1;
    // Offset 0 and negative offsets always give -1.
    if (modelOffset > 0) {
      Point editorVisibleRegionPosition = editor.scrollPane.getViewport().getViewPosition();
      if (editorVisibleRegionPosition != null) {
        try {
          Rectangle caretRectangle = editor.modelToView(modelOffset);
          if (caretRectangle != null) {
            // The distance in pixels from the top of the visible area, for example caret at y=340
            // and viewport at y=300 gives 40. It is negative when the position lies above the
            // visible area.
            lineViewOffset = caretRectangle.y - editorVisibleRegionPosition.y;
          }
        } catch (BadLocationException e) {
          logger.debug(e.getMessage(), e);
        }
      }
    }
    return lineViewOffset;
  }
}
