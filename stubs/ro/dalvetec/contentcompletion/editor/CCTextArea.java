/*
 * Stand-in for the syntax editor engine (kind 2): the text area of a text page inside its own
 * scroll pane, giving the page its scroll bars; it draws no syntax colours, stripes or rulers.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * A completion text component inside its scroll pane.
 */
@SuppressWarnings("serial")
public class CCTextArea extends CCEditor {

  /** The scroll pane that shows the text area. */
  public final JScrollPane scrollPane;

  /**
   * Constructor.
   */
  public CCTextArea() {
    scrollPane = new JScrollPane(this);
  }

  /**
   * @param vertical <code>true</code> for the vertical scroll bar.
   * @return The scroll bar.
   */
  public JScrollBar getScrollBar(boolean vertical) {
    return vertical ? scrollPane.getVerticalScrollBar() : scrollPane.getHorizontalScrollBar();
  }

  /**
   * @param listener Receives the scroll changes.
   * @param vertical <code>true</code> for the vertical scroll bar.
   */
  public void addScrollListener(AdjustmentListener listener, boolean vertical) {
    getScrollBar(vertical).addAdjustmentListener(listener);
  }
}
