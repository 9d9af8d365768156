/*
 * Routes each mouse event through the highlighting component before the standard caret behaviour
 * runs. For presses, clicks, releases and drags, the component's processCaretMouseEvent decides
 * whether the event is consumed; only when it returns false does DefaultCaret move or extend the
 * selection. Scrolling to keep the caret visible is gated the same way by
 * canAdjustCaretVisibility.
 */
package ro.dalvetec.syntaxhighlight;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

/**
 * The caret of the highlighting text components: a mouse event goes first to the component,
 * which may handle it itself (for example a click on a link); the caret scrolls the component
 * only when the component allows it.
 */
@SuppressWarnings("serial")
public class HighlightCaret extends DefaultCaret {

  /**
   * The component.
   */
  private final HighlightingComponent component;

  /**
   * @param component The component.
   */
  public HighlightCaret(HighlightingComponent component) {
    this.component = component;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // A click count of exactly 2 is reported as a double click; a triple click (count 3) is passed
    // as false.
    if (!component.processCaretMouseEvent(e, e.getClickCount() == 2)) {
      super.mouseClicked(e);
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (!component.processCaretMouseEvent(e, e.getClickCount() == 2)) {
      super.mousePressed(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    // Releases and drags are never reported as double clicks, whatever their click count.
    if (!component.processCaretMouseEvent(e, false)) {
      super.mouseReleased(e);
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (!component.processCaretMouseEvent(e, false)) {
      super.mouseDragged(e);
    }
  }

  @Override
  protected void adjustVisibility(Rectangle nloc) {
    // When the component refuses, the view stays where it is even if the caret moves out of sight.
    if (component.canAdjustCaretVisibility()) {
      super.adjustVisibility(nloc);
    }
  }
}
