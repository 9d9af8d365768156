/*
 * Repaints the strip of a text component that holds a changed region of text. The region is
 * checked against the document, its start and end offsets are mapped to view rectangles, and the
 * full-width band covering both is repainted. The class holds only static methods and cannot be
 * instantiated.
 */
package ro.dalvetec.syntaxhighlight;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Repaints the regions of text components whose highlighting changed.
 */
public class RegionHighlighter {

  private RegionHighlighter() {
  }

  /**
   * Repaints the lines holding a region of text.
   *
   * @param component The text component.
   * @param offs The start offset.
   * @param len The length.
   * @throws BadLocationException If the region is outside the document.
   */
  public static void markDamaged(JTextComponent component, int offs, int len)
      throws BadLocationException {
    // The end offset may equal the document length, so a region ending at the last character is
    // accepted; a negative offset or length is rejected.
    if (offs < 0 || len < 0 || offs + len > component.getDocument().getLength()) {
      throw new BadLocationException("Region outside the document: " + offs + ", " + len, offs);
    }
    Rectangle2D start = component.modelToView2D(offs);
    Rectangle2D end = component.modelToView2D(offs + len);
    // Without positions for both ends there is nothing to repaint, so the call returns silently
    // rather than failing.
    if (start == null || end == null) {
      // Not laid out yet.
      return;
    }
    // For example, a start at y=10, height 15 and an end at y=40, height 15 give a band from y=10
    // with height 45, which covers every line in between.
    Rectangle damaged = start.getBounds().union(end.getBounds());
    // Whole lines, as a highlighted token may change the width of the text after it.
    component.repaint(0, damaged.y, component.getWidth(), damaged.height);
  }
}
