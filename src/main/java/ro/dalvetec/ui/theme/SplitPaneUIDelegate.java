/*
 * Replaces only the divider of the basic split pane UI. The divider reads the current scheme on
 * every paint, so a scheme change shows on the next repaint.
 */
package ro.dalvetec.ui.theme;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane UI whose divider is a flat bar in the divider colour of the current scheme. The
 * theme defaults register it by class name as the "SplitPaneUI".
 */
public class SplitPaneUIDelegate extends BasicSplitPaneUI {

  /**
   * Creates the UI of a split pane.
   *
   * @param c The split pane.
   * @return The UI.
   */
  public static ComponentUI createUI(JComponent c) {
    return new SplitPaneUIDelegate();
  }

  /**
   * @see javax.swing.plaf.basic.BasicSplitPaneUI#createDefaultDivider()
   */
  @Override
  public BasicSplitPaneDivider createDefaultDivider() {
    return new BasicSplitPaneDivider(this) {
      @Override
      public void paint(Graphics g) {
        // Colours are tried in order: the scheme's divider background, then SplitPane.background.
        // If both are missing, nothing is filled, and the basic divider painting is not drawn
        // either.
        Color color = null;
        ColorScheme scheme = ThemeManager.getInstance().getColorScheme();
        if (scheme != null && scheme.getDividerBackground() != null) {
          color = ColorConverter.toAwtColor(scheme.getDividerBackground());
        }
        if (color == null) {
          color = UIManager.getColor("SplitPane.background");
        }
        if (color != null) {
          g.setColor(color);
          g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The one touch buttons, if any.
        paintComponents(g);
      }
    };
  }
}
