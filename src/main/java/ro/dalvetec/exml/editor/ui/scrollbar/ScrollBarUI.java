/*
 * Draws Basic-style scroll bars whose track can be skipped through a flag. The thumb and the
 * arrows are still painted by BasicScrollBarUI.
 */
package ro.dalvetec.exml.editor.ui.scrollbar;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A scroll bar look that can leave its track unpainted, so that the scroll bar shows the
 * background of what is behind it (for see-through panes).
 */
public class ScrollBarUI extends BasicScrollBarUI {

  /**
   * <code>true</code> to paint no track.
   */
  private boolean transparent;

  /**
   * @param transparent <code>true</code> to paint no track.
   */
  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  /**
   * @return <code>true</code> if no track is painted.
   */
  public boolean isTransparent() {
    return transparent;
  }

  @Override
  protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    // With the flag set, nothing is painted where the track would be.
    if (!transparent) {
      super.paintTrack(g, c, trackBounds);
    }
  }
}
