/*
 * Customizes the JIDE tabbed panes that the docking manager creates. It turns on a close button,
 * fit-to-width tabs and bold active tabs, and picks the tab shape from the appearance. Under some
 * look-and-feel conditions it also installs a color provider that highlights the selected tab only
 * while keyboard focus is inside the pane. That focus state is tracked by a "focusOwner" listener
 * on the global KeyboardFocusManager, added while the pane is showing and removed when it is
 * hidden or stops being displayable. Finally, any earlier TabMouseListener is replaced with one
 * that sends middle clicks to the abstract closeDockable and left double clicks to
 * onTabDoubleClicked.
 */
package ro.dalvetec.exml.docking;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.options.LayoutOptions;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Manage part of the look of the tabs.
 * 
 */
public abstract class DockingTabCustomizer implements DockingManager.TabbedPaneCustomizer {

  /**
   * @see com.jidesoft.docking.DockingManager.TabbedPaneCustomizer#customize(com.jidesoft.swing.JideTabbedPane)
   */
  @Override
  public void customize(JideTabbedPane tabbedPane) {
    tabbedPane.setShowCloseButton(true);
    // The shape depends only on whether a custom appearance is active.
    tabbedPane.setTabResizeMode(JideTabbedPane.RESIZE_MODE_FIT);
    if (AppearanceDetector.isCustomAppearance()) {
      tabbedPane.setTabShape(JideTabbedPane.SHAPE_ROUNDED_VSNET);
    } else {
      tabbedPane.setTabShape(JideTabbedPane.SHAPE_VSNET);
    }
    // Used only in the condition below that decides whether the focus-aware colors are installed.
    boolean isEclipseTheme = LayoutOptions.getLayoutType() == LayoutOptions.LAYOUT_TYPE_ECLIPSE;
    tabbedPane.setBoldActiveTab(true);
    // This reduces to "not a custom appearance, or a dark appearance".
    boolean isDefaultOrDarkAppearance = !(AppearanceDetector.isCustomAppearance()
        && !(AppearanceDetector.isCustomAppearance() && AppearanceDetector.isDarkAppearance()));
    // The color provider and focus tracking are installed only for Metal with the Eclipse layout,
    // on macOS, or for a default or dark appearance; in every other case the pane keeps its
    // default tab colors.
    if ((LFDetector.isMetalLF() && isEclipseTheme)
        || PlatformDetector.isMacOS() || isDefaultOrDarkAppearance) {

      // A one-element array lets the lambda and the anonymous color provider share a mutable flag,
      // since captured locals must be effectively final.
      final boolean[] hasFocus = new boolean[]{ false};
      // Recomputes whether the new focus owner lies inside this pane, and repaints only when that
      // answer flips, so the selected tab's background switches between its focused and unfocused
      // color.
      final PropertyChangeListener focusListener = event -> {
        java.awt.Component newFocusOwner = (java.awt.Component) event.getNewValue();
        // A null new owner, meaning focus left every component, counts as not focused.
        boolean newValue = newFocusOwner != null 
            && tabbedPane.isAncestorOf(newFocusOwner);
        if (newValue != hasFocus[0]) {
          hasFocus[0] = newValue;

          // Repainting is skipped while the pane is not on screen; the flag is still updated so
          // the next paint uses the right color.
          if (tabbedPane.isShowing()) {
            tabbedPane.repaint();
          }
        }
      };

      // The scheme and the selection color are read once when the provider is built, while the
      // foreground and the fallback background come from ThemeManager on every call.
      JideTabbedPane.ColorProvider colorProvider = new JideTabbedPane.ColorProvider() {
        ColorScheme scheme = AppearanceDetector.getColorScheme();
        /**
        * Color that should be used for selected tab background.
        */
        private Color selectedColor = UIManager.getColor("Tree.selectionBackground");
        // Filled lazily the first time a focused, selected tab is painted with a non-default
        // scheme, then reused for every later paint.
        private Color cachedColor = null;


        /**
         * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getGradientRatio(int)
         */
        @Override
        public float getGradientRatio(int tabIndex){
            // Only a custom appearance on macOS older than 10.10 gets the 0.95 ratio; every other
            // combination gets 0.5.
            if (AppearanceDetector.isCustomAppearance() && PlatformDetector.isMacOS() && !PlatformDetector.isMacOS_10_10_orGreater()) {
                return .95f;
            }
            return .5f;
        }

        /**
         * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getForegroundAt(int)
         */
        @Override
        public Color getForegroundAt(int tabIndex) {
          return ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());
        }

        /**
         * @see com.jidesoft.swing.JideTabbedPane.ColorProvider#getBackgroundAt(int)
         */
        @Override
        public Color getBackgroundAt(int tabIndex) {
          // The highlight needs both conditions: a selected tab in a pane without focus falls
          // through to the unselected colors below.
          if (tabbedPane.getSelectedIndex() == tabIndex && hasFocus[0]) {
            // Selected and global component focus
            if (this.scheme == null || this.scheme.isDefault()) {
              // The default LF, use default color
              return selectedColor;
            } else {
              // Because && binds tighter than ||, the brighter selection color is used unless the
              // appearance is custom or Mac, not dark, and running on macOS; for example, a light
              // custom appearance on macOS takes the fixed colors in the else branch.
              if (this.cachedColor == null) {
                //Find the brighter version of blue.
                if (!AppearanceDetector.isCustomAppearance() 
                    && !AppearanceDetector.isMacAppearance() 
                    || AppearanceDetector.isDarkAppearance() 
                    || !PlatformDetector.isMacOS()) {
                  cachedColor =
                      ColorConverter.toAwtColor(
                          ro.dalvetec.exml.view.graphics.Color.brighter(
                              new ro.dalvetec.exml.view.graphics.Color(selectedColor.getRGB())));
                } else {
                  // A blue Mac look-and-feel gets a light blue; any other Mac look-and-feel gets a
                  // neutral gray.
                  cachedColor = LFDetector.isBlueAppearanceMacLF() ? new Color(205, 226, 247) : new Color(195, 195, 195);
                }
              }
              return cachedColor;
            }
          }

          // Unselected tabs, and selected tabs without focus, use the scheme's tab background when
          // a scheme exists, otherwise the theme's text background.
          if(this.scheme != null) {
            //Color for the unselected tabs, form the custom LAF.
            return ColorConverter.toAwtColor(this.scheme.getTabBackground());
          } else {
            //Use UIDefaults
            return ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor());
          }
        }
      };
      // UIManager.put changes the shared UI defaults, so this shadow color applies beyond this one
      // pane.
      ColorScheme scheme = AppearanceDetector.getColorScheme();
      if (scheme != null){
          //Setting the Tab shadow color.
          UIManager.put("JideTabbedPane.shadow", ColorConverter.toAwtColor(scheme.getTabShadow()));
      }
      tabbedPane.setTabColorProvider(colorProvider);
      
      // A pane that is already showing gets the focus listener now; otherwise it is added by the
      // hierarchy listener when the pane becomes showing.
      if (tabbedPane.isShowing()) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusListener);
      }

      tabbedPane.addHierarchyListener(new HierarchyListener() {

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
          long flags = e.getChangeFlags();

          // Adding on show and removing on hide keeps the global focus manager from notifying
          // panes that are not on screen.
          if ((flags & HierarchyEvent.SHOWING_CHANGED) != 0) {
            java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (tabbedPane.isShowing()) {
              kfm.addPropertyChangeListener("focusOwner", focusListener);
            } else {
              kfm.removePropertyChangeListener("focusOwner", focusListener);
            }
          }

          if ((flags & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
            // Once the pane is no longer displayable, both the focus listener and this hierarchy
            // listener are removed, which ends focus tracking for this pane.
            if (!tabbedPane.isDisplayable()) {
              java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner",
                  focusListener);
              tabbedPane.removeHierarchyListener(this);
            }
          }
        }
      });
    }

    // JIDE's own middle-button closing is off because TabMouseListener handles middle clicks
    // through closeDockable.
    tabbedPane.setCloseTabOnMouseMiddleButton(false);
    // Install mouse listener on the tabbed pane tab headers
    installTabMouseListener(tabbedPane);
  }

  /**
   * Install custom mouse listener on tabs from tabbedPane.
   * 
   * @param tabbedPane {@link JideTabbedPane} tabbed pane.
   */
  private void installTabMouseListener(JideTabbedPane tabbedPane) {
    // Removing earlier TabMouseListener instances means repeated customize calls on the same pane
    // leave exactly one such listener installed.
    MouseListener[] tlms = tabbedPane.getMouseListeners();
    for (int i = 0; i < tlms.length; i++) {
      MouseListener mouseListener = tlms[i];
      if (mouseListener instanceof TabMouseListener) {
        // Found a previous installed tabMouseListener.
        tabbedPane.removeMouseListener(mouseListener);
      }
    }
    tabbedPane.addMouseListener(new TabMouseListener(tabbedPane));
  }

  /**
   * Implementation for close tab when middle mouse button is pressed.
   */
  private class TabMouseListener extends MouseAdapter {

    /**
     * Tabbed pane
     */
    private JideTabbedPane tabbedPane;

    /**
     * Constructor
     * 
     * @param tabbedPane tabbed pane
     */
    public TabMouseListener(JideTabbedPane tabbedPane) {
      super();
      this.tabbedPane = tabbedPane;
    }

    /**
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
      if (SwingUtilities.isMiddleMouseButton(e)) {
        // On middle mouse button click.
        Point point = new Point(e.getX(), e.getY());
        // A click that misses every tab header yields -1 and is ignored.
        int index = tabbedPane.getTabAtLocation(point.x, point.y);
        if (index != -1) {
          // Tab components are expected to be DockableFrame instances; the clicked frame's key is
          // what closeDockable receives.
          DockableFrame comp = (DockableFrame) tabbedPane.getComponentAt(index);
          if (comp != null) {
            closeDockable(comp.getKey());
          }
        }
      } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
        // The position of the double click is not checked, so a double click anywhere in the pane
        // triggers the hook.
        onTabDoubleClicked();
      }
    }
  }

  /**
   * Close the dockable.
   * 
   * @param dockableKey Key of the dockable to close.
   */
  protected abstract void closeDockable(String dockableKey);
  
  /**
   * Handle double click event
   */
  protected void onTabDoubleClicked(){}

}
