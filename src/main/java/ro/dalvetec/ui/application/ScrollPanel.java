/*
 * A scroll pane that scrolls 16 pixels per unit step and chooses its viewport scroll mode each
 * time it joins a displayed hierarchy, plus a nested flat scroll bar UI. Every constructor ends in
 * init, so all three give the same increments. addNotify consults isImageScalingEnabled, which a
 * subclass overrides to switch from copying painted pixels to repainting the view on each scroll.
 * The nested delegate replaces the arrow buttons with zero-size ones and draws the thumb as an
 * inset rounded rectangle in the theme colour.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The scroll pane of the application.
 */
public class ScrollPanel extends JScrollPane {

  /**
   * The unit increment of the scroll bars, in pixels.
   */
  private static final int UNIT_INCREMENT = 16;

  /**
   * Creates an empty scroll pane; the view is set later.
   */
  public ScrollPanel() {
    super();
    // init runs after the superclass constructor has created both scroll bars, so the getters in
    // init never return null here.
    init();
  }

  /**
   * Creates a scroll pane showing a component.
   *
   * @param view The component to scroll.
   */
  public ScrollPanel(Component view) {
    super(view);
    init();
  }

  /**
   * Creates a scroll pane showing a component, with scroll bar policies.
   *
   * @param view The component to scroll.
   * @param vsbPolicy The vertical scroll bar policy (a <code>VERTICAL_SCROLLBAR_</code> constant).
   * @param hsbPolicy The horizontal scroll bar policy (a <code>HORIZONTAL_SCROLLBAR_</code>
   *          constant).
   */
  public ScrollPanel(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
    init();
  }

  /**
   * Sets the scroll increments.
   */
  private void init() {
    // Each unit step moves the view by 16 pixels, in either direction.
    getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
    getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);
  }

  /**
   * Chooses how the viewport scrolls once the pane is shown.
   */
  @Override
  public void addNotify() {
    super.addNotify();
    // Set after super.addNotify, so it is applied again each time the pane is added to a
    // displayable hierarchy, and a subclass override of isImageScalingEnabled is read at that
    // moment rather than during construction.
    getViewport().setScrollMode(
        isImageScalingEnabled() ? JViewport.BLIT_SCROLL_MODE : JViewport.SIMPLE_SCROLL_MODE);
  }

  /**
   * Tells if the viewport may scroll by copying the scaled image of what is already painted.
   * When not, the viewport repaints its whole view on each scroll, which keeps text sharp on
   * scaled screens.
   *
   * @return <code>true</code> by default.
   */
  protected boolean isImageScalingEnabled() {
    return true;
  }

  /**
   * Tells if the scroll bars hide while the mouse is away from them.
   *
   * @return <code>false</code>: the scroll bars of this pane always show.
   */
  public boolean isAutoHideEnabled() {
    return false;
  }

  /**
   * A flat scroll bar UI: a rounded thumb on the track colour, without arrow buttons. The theme
   * defaults register it by class name as the "ScrollBarUI".
   */
  public static class ScrollBarUIDelegate extends BasicScrollBarUI {

    /**
     * Creates the UI of a scroll bar.
     *
     * @param c The scroll bar.
     * @return The UI.
     */
    public static ComponentUI createUI(JComponent c) {
      // A new delegate for each scroll bar, since BasicScrollBarUI keeps per-bar state such as its
      // scrollbar field.
      return new ScrollBarUIDelegate();
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
      // Both arrow buttons take no space, so the track runs the whole length of the bar.
      return createZeroButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
      return createZeroButton();
    }

    /**
     * @return A button that takes no space.
     */
    private static JButton createZeroButton() {
      // Preferred, minimum and maximum sizes are all zero, so no layout can give the button room.
      JButton button = new JButton();
      Dimension zero = new Dimension(0, 0);
      button.setPreferredSize(zero);
      button.setMinimumSize(zero);
      button.setMaximumSize(zero);
      return button;
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
      // Nothing is drawn for an empty thumb or a disabled bar, which leaves only the track.
      if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
        return;
      }
      Color color = UIManager.getColor("ScrollBar.thumb");
      // Falls back to gray when the look and feel defines no "ScrollBar.thumb" colour.
      g.setColor(color != null ? color : Color.GRAY);
      // The thumb is inset 2 pixels on each side, and its arc is its smaller side less 4. A 12 by
      // 80 thumb is drawn as 8 by 76 at offset 2 with arc 8, which gives fully rounded ends.
      int arc = Math.min(thumbBounds.width, thumbBounds.height) - 4;
      g.fillRoundRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 4,
          thumbBounds.height - 4, arc, arc);
    }
  }
}
