/*
 * Viewport UI that forwards sizing, hit testing, accessibility and lifecycle calls to the look and
 * feel's own viewport UI, obtained in installUI. Painting goes to the view's table or tree UI when
 * that UI is a ViewportPainter. The viewport and delegate fields are set only in installUI, so
 * every other method relies on installUI having run first. A change listener registered there
 * tracks the view's location and repaints the uncovered strips beside a view smaller than the
 * viewport whenever the view moves.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ViewportUI;

/**
 * <code>{@link ViewportUI}</code> implementation that delegates to the standard
 * UI and lets the table or tree UI paint the viewport.
 *
 */
public class DelegatingViewportUI extends ViewportUI {

  /**
   * Delegate UI
   */
  protected ViewportUI delegate;

  /**
   * Viewport this UI is installed on; paint and the change listener read it instead of the
   * component argument.
   */
  private JViewport viewport;

  /**
   * Kept so uninstallUI can remove the same listener instance that installUI added.
   */
  private ChangeListener changeListener;

  /** @see javax.swing.plaf.ComponentUI#getBaseline(javax.swing.JComponent, int, int)
   */
  @Override
  public final int getBaseline(JComponent c, int width, int height) {
    return delegate.getBaseline(c, width, height);
  }

  /** @see ComponentUI#getBaselineResizeBehavior(javax.swing.JComponent)
   */
  @Override
  public final Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) {
    return delegate.getBaselineResizeBehavior(c);
  }

  /** @see javax.swing.plaf.ComponentUI#getMinimumSize(javax.swing.JComponent)
   */
  @Override
  public final Dimension getMinimumSize(JComponent c) {
    return delegate.getMinimumSize(c);
  }

  /** @see javax.swing.plaf.ComponentUI#getMaximumSize(javax.swing.JComponent)
   */
  @Override
  public final Dimension getMaximumSize(JComponent c) {
    return delegate.getMinimumSize(c);
  }

  /** @see javax.swing.plaf.ComponentUI#getPreferredSize(javax.swing.JComponent)
   */
  @Override
  public final Dimension getPreferredSize(JComponent c) {
    return delegate.getPreferredSize(c);
  }

  /** @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
   */
  @Override
  public void installUI(JComponent c) {
    // The cast throws ClassCastException if this UI is installed on anything but a JViewport.
    viewport = (JViewport) c;
    // The delegate is whatever UI the UIManager defaults give this component, and it gets the same
    // install call so its own defaults are set up.
    delegate = (ViewportUI) UIManager.getUI(c);
    delegate.installUI(c);
    changeListener = new ViewportChangeListener();
    viewport.addChangeListener(changeListener);
  }

  /** @see javax.swing.plaf.ComponentUI#uninstallUI(javax.swing.JComponent)
   */
  @Override
  public void uninstallUI(JComponent c) {
    delegate.uninstallUI(c);
    viewport.removeChangeListener(changeListener);
  }

  /** @see javax.swing.plaf.ComponentUI#contains(javax.swing.JComponent, int, int)
   */
  @Override
  public final boolean contains(JComponent c, int x, int y) {
    return delegate.contains(c, x, y);
  }

  /** @see javax.swing.plaf.ComponentUI#getAccessibleChild(javax.swing.JComponent, int)
   */
  @Override
  public final Accessible getAccessibleChild(JComponent c, int i) {
    return delegate.getAccessibleChild(c, i);
  }

  /** @see javax.swing.plaf.ComponentUI#getAccessibleChildrenCount(javax.swing.JComponent)
   */
  @Override
  public final int getAccessibleChildrenCount(JComponent c) {
    return delegate.getAccessibleChildrenCount(c);
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    // Only a JTable or JTree view is checked; any other view, or a view UI that is not a
    // ViewportPainter, leaves painting to the delegate.
    Component view = viewport.getView();
    ComponentUI viewui = null;
    if (view instanceof JTable) {
      viewui = ((JTable) view).getUI();
    } else if (view instanceof JTree) {
      viewui = ((JTree) view).getUI();
    }
    if (viewui instanceof ViewportPainter) {
      ((ViewportPainter) viewui).paintBackground(g, viewport);
    } else {
      delegate.paint(g, c);
    }
  }

  /**
   * A tiny helper class that paints the viewport when the position of a
   * component is changed. Such that when a component is moved to the right,
   * then the difference should be painted for correctness.
   */
  private class ViewportChangeListener implements ChangeListener {

    /**
     * Starts at the origin, so the first change event compares against (0, 0).
     */
    private Point lastLocation = new Point();

    /**
     * @see ChangeListener#stateChanged(ChangeEvent e)
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      // With no view nothing is repainted and lastLocation stays unchanged.
      if (viewport.getView() == null) {
        return;
      }
      Component view = viewport.getView();
      Point currentLocation = view.getLocation();
      if (!lastLocation.equals(currentLocation)) {

        // Horizontal moves matter only when the view is shorter than the viewport, leaving an
        // empty band below it; only the slice of that band the move exposes is repainted.
        if (view.getHeight() < viewport.getHeight()) {
          if (currentLocation.x > lastLocation.x) {
            viewport.repaint(0, view.getHeight(), currentLocation.x - lastLocation.x,
                viewport.getHeight() - view.getHeight());
          }
          if (currentLocation.x < lastLocation.x) {
            // Example: viewport 400x300, view height 100, x going from 0 to -20 repaints x 380, y
            // 100, width 20, height 200, the right end of the band.
            viewport.repaint(viewport.getWidth() + currentLocation.x - lastLocation.x, view.getHeight(),
                lastLocation.x - currentLocation.x, viewport.getHeight() - view.getHeight());
          }
        }
        // Likewise, vertical moves repaint only the strip right of a view narrower than the
        // viewport, with the height capped at the view height.
        if (view.getWidth() < viewport.getWidth()) {
          if (currentLocation.y > lastLocation.y) {
            viewport.repaint(view.getWidth(), 0, viewport.getWidth() - view.getWidth(),
                Math.min(view.getHeight(), currentLocation.y - lastLocation.y));
          }
          if (currentLocation.y < lastLocation.y) {
            viewport.repaint(view.getWidth(),
                Math.min(view.getHeight(), viewport.getHeight()) - lastLocation.y
                    + currentLocation.y,
                viewport.getWidth() - view.getWidth(),
                lastLocation.y - currentLocation.y);
          }
        }
        // Updated only when the location changed, so the next event measures its move from here.
        lastLocation = currentLocation;
      }
    }
  }
}
