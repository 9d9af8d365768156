/*
 * A text area that wraps lines at word boundaries and can hand Tab and Shift+Tab back to focus
 * traversal. It always tracks the viewport width, so a scroll pane sizes it to the visible width
 * and wrapping follows that width.
 */
package ro.dalvetec.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * A text area that wraps its lines at the width of the scroll pane showing it.
 */
@SuppressWarnings("serial")
public class WrappingTextArea extends JTextArea {

  /**
   * @param insertTabs <code>true</code> if the Tab key inserts a tab; <code>false</code> if Tab and
   * Shift+Tab move the focus out of the area, as in the other fields of a dialog.
   */
  public WrappingTextArea(boolean insertTabs) {
    setLineWrap(true);
    setWrapStyleWord(true);
    if (!insertTabs) {
      // A text area normally takes Tab as input. Replacing its traversal key sets with plain Tab
      // (forward) and Shift+Tab (backward) makes these keys move the focus instead.
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
          Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
      setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
          Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)));
    }
  }

  /**
   * The lines wrap at the viewport width, so there is never a horizontal scroll bar.
   *
   * @see javax.swing.JTextArea#getScrollableTracksViewportWidth()
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Returning true makes an enclosing scroll pane stretch the area to the viewport width, so
    // lines wrap there.
    return true;
  }
}
