package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.contentcompletion.editor.CCTextArea;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Scroll arithmetic shared by the Markdown source editor and its preview: source offsets and
 * lines to scroll bar values, and source lines to the preview position of their element.
 */
final class CaretLineUtil {

  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(CaretLineUtil.class);

  /**
   * Utility class.
   */
  private CaretLineUtil() {
  }

  /**
   * @param offset A source offset.
   * @param textArea The source text area.
   * @param doc The source document.
   * @return The vertical scroll value that puts the line of the offset at the top, -1 if unknown.
   */
  static int getScrollValue(int offset, CCTextArea textArea, SyntaxDocumentBase doc) {
    int value = -1;
    if (offset >= 0) {
      try {
        int lineStart = doc.getOffsetOfLineStart(doc.getLineOfOffset(Math.min(offset, doc.getLength())));
        Rectangle r = textArea.modelToView(lineStart);
        if (r != null) {
          value = r.y;
        }
      } catch (BadLocationException e) {
        logger.debug(e.getMessage(), e);
      }
    }
    return value;
  }

  /**
   * @param srcLinesCount The number of source lines of the element that holds the caret.
   * @param startCaret The caret offset.
   * @param endCaret The selection end offset, -1 for none.
   * @param textArea The source text area.
   * @return The vertical scroll value that shows the caret (and the element lines after it),
   *         -1 when it is already shown.
   */
  static int getCaretScrollValue(int srcLinesCount, int startCaret, int endCaret, CCTextArea textArea) {
    int value = -1;
    try {
      Rectangle caret = textArea.modelToView(startCaret);
      Rectangle visible = textArea.getVisibleRect();
      if (caret != null) {
        int lineHeight = Math.max(caret.height, 1);
        int bottom = caret.y + lineHeight * Math.max(srcLinesCount, 1);
        if (endCaret > -1) {
          Rectangle end = textArea.modelToView(endCaret);
          if (end != null) {
            bottom = Math.max(bottom, end.y + end.height);
          }
        }
        if (caret.y < visible.y || bottom > visible.y + visible.height) {
          value = Math.max(0, caret.y - lineHeight);
        }
      }
    } catch (BadLocationException e) {
      logger.debug(e.getMessage(), e);
    }
    return value;
  }

  /**
   * @param percentage The part to scroll, 0 to 1.
   * @param scrollBar The scroll bar.
   */
  static void scrollToPercentage(float percentage, JScrollBar scrollBar) {
    int range = scrollBar.getMaximum() - scrollBar.getVisibleAmount() - scrollBar.getMinimum();
    scrollBar.setValue(scrollBar.getMinimum() + Math.round(Math.max(0, Math.min(1, percentage)) * range));
  }

  /**
   * @param scrollBar The scroll bar.
   * @return The part scrolled, in percent (0 to 100).
   */
  static int getScrollPosition(JScrollBar scrollBar) {
    int range = scrollBar.getMaximum() - scrollBar.getVisibleAmount() - scrollBar.getMinimum();
    return range > 0 ? (scrollBar.getValue() - scrollBar.getMinimum()) * 100 / range : 0;
  }

  /**
   * @param line A source line.
   * @param editor The preview Author view.
   * @param useLocalName <code>true</code> to match the elements by local name (HTML).
   * @return The preview offset of the element made from the source line, or of the last element
   *         before it, -1 when none is found.
   */
  static int findTargetLine(int line, TagModel editor, boolean useLocalName) {
    int target = -1;
    ElementSelection selection = ElementLines.findElementAtLine(line, editor, useLocalName);
    AuthorElement element = selection.getStartElement() != null ? selection.getStartElement() : selection.getEndElement();
    if (element != null) {
      target = element.getStartOffset();
    }
    return target;
  }
}
