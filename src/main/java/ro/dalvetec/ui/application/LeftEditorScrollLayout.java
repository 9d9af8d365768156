/*
 * Lays out the scroll pane as usual, then moves a visible vertical scroll bar to the left edge and
 * shifts the viewport, column header and horizontal bar right by its width.
 */
package ro.dalvetec.ui.application;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.ScrollPaneLayout;

/**
 * The layout of the scroll pane of the left side of a comparison: the vertical scroll bar is on
 * the left, so the two texts meet in the middle.
 */
public class LeftEditorScrollLayout extends ScrollPaneLayout {

  @Override
  public void layoutContainer(Container parent) {
    super.layoutContainer(parent);
    if (vsb != null && vsb.isVisible() && viewport != null) {
      Rectangle bar = vsb.getBounds();
      Rectangle view = viewport.getBounds();
      // Example: with a 15 pixel bar, the usual layout puts the viewport at x 0 and the bar at x
      // 285; after the move the bar is at 0 and the viewport starts at 15 with its width kept.
      int left = Math.min(bar.x, view.x);
      vsb.setBounds(left, bar.y, bar.width, bar.height);
      viewport.setBounds(left + bar.width, view.y, view.width, view.height);
      if (colHead != null) {
        Rectangle h = colHead.getBounds();
        colHead.setBounds(left + bar.width, h.y, h.width, h.height);
      }
      if (hsb != null) {
        Rectangle h = hsb.getBounds();
        hsb.setBounds(left + bar.width, h.y, h.width, h.height);
      }
    }
  }
}
