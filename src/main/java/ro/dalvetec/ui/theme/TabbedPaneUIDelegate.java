/*
 * Overrides the basic tabbed pane's painting hooks. With a scheme set, tabs and the content border
 * use scheme colours, with look and feel keys as fallback; without a scheme, each hook defers to
 * the basic painting. The focus indicator is never painted in either case. The helper color
 * performs the fallback for a single colour.
 */
package ro.dalvetec.ui.theme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * A flat tabbed pane UI in the colours of the current scheme: the selected tab in the scheme
 * background, the others in the tab background, a one pixel border around the content. The theme
 * defaults register it by class name as the "TabbedPaneUI".
 */
public class TabbedPaneUIDelegate extends BasicTabbedPaneUI {

  /**
   * Creates the UI of a tabbed pane.
   *
   * @param c The tabbed pane.
   * @return The UI.
   */
  public static ComponentUI createUI(JComponent c) {
    return new TabbedPaneUIDelegate();
  }

  /**
   * @param schemeColor The scheme colour, may be <code>null</code>.
   * @param key The look and feel key used when there is no scheme colour.
   * @return The colour.
   */
  private static Color color(ro.dalvetec.exml.view.graphics.Color schemeColor, String key) {
    // A null scheme colour falls through to the UIManager key, which may itself be null; callers
    // then skip drawing.
    return schemeColor != null ? ColorConverter.toAwtColor(schemeColor) : UIManager.getColor(key);
  }

  @Override
  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y,
      int w, int h, boolean isSelected) {
    ColorScheme scheme = ThemeManager.getInstance().getColorScheme();
    if (scheme == null) {
      // With no scheme, the basic painting is kept unchanged.
      super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
      return;
    }
    Color color = isSelected ? color(scheme.getBackground(), "TabbedPane.selected")
        : color(scheme.getTabBackground(), "TabbedPane.background");
    if (color != null) {
      g.setColor(color);
      // The whole tab rectangle is filled with one flat colour.
      g.fillRect(x, y, w, h);
    }
  }

  @Override
  protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
      int h, boolean isSelected) {
    ColorScheme scheme = ThemeManager.getInstance().getColorScheme();
    if (scheme == null) {
      super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
      return;
    }
    Color border = color(scheme.getBorderColor(), "TabbedPane.shadow");
    if (border != null) {
      g.setColor(border);
      // drawRect covers width + 1 by height + 1 pixels, so subtracting one keeps the outline
      // inside the tab.
      g.drawRect(x, y, w - 1, h - 1);
    }
  }

  @Override
  protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects,
      int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
    // The selected tab background shows the focus.
  }

  @Override
  protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
    ColorScheme scheme = ThemeManager.getInstance().getColorScheme();
    if (scheme == null) {
      super.paintContentBorder(g, tabPlacement, selectedIndex);
      return;
    }
    // Only the size of the pane is used, so the rectangles below are in the pane's own
    // coordinates.
    Rectangle area = tabPane.getBounds();
    Rectangle tabArea = new Rectangle();
    // With no tab runs the tab area stays empty, and the border frames the whole pane.
    if (runCount > 0) {
      int tabAreaHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
      int tabAreaWidth = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
      switch (tabPlacement) {
        case LEFT:
          tabArea.width = tabAreaWidth;
          break;
        case RIGHT:
          tabArea.x = area.width - tabAreaWidth;
          tabArea.width = tabAreaWidth;
          break;
        case BOTTOM:
          tabArea.y = area.height - tabAreaHeight;
          tabArea.height = tabAreaHeight;
          break;
        // TOP, and any other placement, puts the tab area along the top edge.
        default:
          tabArea.height = tabAreaHeight;
      }
    }
    int x = tabPlacement == LEFT ? tabArea.width : 0;
    int y = tabPlacement == TOP ? tabArea.height : 0;
    int w = area.width - (tabPlacement == LEFT || tabPlacement == RIGHT ? tabArea.width : 0);
    // Example: TOP placement, a 400 by 300 pane and a tab area 24 high give a content rectangle at
    // (0, 24) of 400 by 276, outlined by drawRect(0, 24, 399, 275).
    int h = area.height - (tabPlacement == TOP || tabPlacement == BOTTOM ? tabArea.height : 0);
    Color border = color(scheme.getBorderColor(), "TabbedPane.shadow");
    if (border != null) {
      g.setColor(border);
      g.drawRect(x, y, w - 1, h - 1);
    }
  }
}
