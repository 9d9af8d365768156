/*
 * Every colour getter follows one pattern. Without a scheme it returns the basic painter's colour;
 * with a scheme it converts the matching scheme colour, falling back to the basic painter's colour
 * when the scheme leaves that colour null. The scheme is fetched from ThemeManager on each call,
 * so the single shared painter follows scheme changes without being rebuilt.
 */
package ro.dalvetec.ui.theme;

import java.awt.Color;

import com.jidesoft.plaf.basic.BasicPainter;

/**
 * The JIDE painter of the themed components (docking frames, split panes, tabs, command bars):
 * the JIDE basic painter with the colours of the current colour scheme. Without a scheme it paints
 * as the basic painter.
 */
public class ThemePainter extends BasicPainter {

  /**
   * The shared instance.
   */
  private static ThemePainter instance;

  /**
   * @return The shared instance.
   */
  public static synchronized com.jidesoft.plaf.basic.ThemePainter getInstance() {
    // The instance is created lazily under the class lock, so concurrent first calls still share
    // one painter.
    if (instance == null) {
      instance = new ThemePainter();
    }
    return instance;
  }

  /**
   * @return The current scheme, <code>null</code> if none.
   */
  private static ColorScheme scheme() {
    return ThemeManager.getInstance().getColorScheme();
  }

  /**
   * Converts a scheme colour.
   *
   * @param color The scheme colour, may be <code>null</code>.
   * @param fallback The colour used when the scheme has none.
   * @return The colour.
   */
  private static Color color(ro.dalvetec.exml.view.graphics.Color color, Color fallback) {
    // A null scheme colour returns the fallback. The caller computes that superclass value before
    // this call, even when it is not used.
    return color != null ? ColorConverter.toAwtColor(color) : fallback;
  }

  @Override
  public Color getSeparatorForeground() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getSeparatorForeground(), super.getSeparatorForeground())
        : super.getSeparatorForeground();
  }

  @Override
  public Color getGripperForeground() {
    ColorScheme scheme = scheme();
    // Grippers take the scheme's border colour, since the scheme has no gripper colour.
    return scheme != null ? color(scheme.getBorderColor(), super.getGripperForeground())
        : super.getGripperForeground();
  }

  @Override
  public Color getBackgroundDk() {
    ColorScheme scheme = scheme();
    // The dark background maps to the scheme's divider background, while the light background and
    // the control colour map to its main background, so the two ends can differ within one scheme.
    return scheme != null ? color(scheme.getDividerBackground(), super.getBackgroundDk())
        : super.getBackgroundDk();
  }

  @Override
  public Color getBackgroundLt() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getBackground(), super.getBackgroundLt())
        : super.getBackgroundLt();
  }

  @Override
  public Color getControl() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getBackground(), super.getControl())
        : super.getControl();
  }

  @Override
  public Color getTitleBarBackground() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getTabBackground(), super.getTitleBarBackground())
        : super.getTitleBarBackground();
  }

  @Override
  public Color getDockableFrameTitleBarActiveForeground() {
    ColorScheme scheme = scheme();
    return scheme != null
        ? color(scheme.getTitleForeground(), super.getDockableFrameTitleBarActiveForeground())
        : super.getDockableFrameTitleBarActiveForeground();
  }

  @Override
  public Color getDockableFrameTitleBarInactiveForeground() {
    ColorScheme scheme = scheme();
    // Inactive title text uses the scheme's disabled text colour.
    return scheme != null
        ? color(scheme.getDisabledForeground(), super.getDockableFrameTitleBarInactiveForeground())
        : super.getDockableFrameTitleBarInactiveForeground();
  }

  @Override
  public Color getTabbedPaneSelectDk() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getSelectionBackground(), super.getTabbedPaneSelectDk())
        : super.getTabbedPaneSelectDk();
  }

  @Override
  public Color getTabbedPaneSelectLt() {
    // Lt always returns the Dk value, even without a scheme, so the basic painter's own Lt colour
    // for tab selection is never used.
    return getTabbedPaneSelectDk();
  }

  @Override
  public Color getTabAreaBackgroundDk() {
    ColorScheme scheme = scheme();
    return scheme != null ? color(scheme.getTabBackground(), super.getTabAreaBackgroundDk())
        : super.getTabAreaBackgroundDk();
  }

  @Override
  public Color getTabAreaBackgroundLt() {
    // As with tab selection, both ends of the tab area pair are always the same colour.
    return getTabAreaBackgroundDk();
  }
}
