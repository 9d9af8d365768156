/*
 * Declares the set of colours a theme supplies, in this package's own Color type rather than
 * AWT's. The painters and UI delegates in this package fetch the current scheme from ThemeManager,
 * convert each colour through ColorConverter, and fall back to look and feel colours when a getter
 * returns null.
 */
package ro.dalvetec.ui.theme;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * The colours of an application colour theme.
 */
public interface ColorScheme {

  /** @return <code>true</code> for a dark theme (light text on a dark background). */
  boolean isDark();

  /** @return <code>true</code> for the default theme of the platform. */
  boolean isDefault();

  /** @return The background of panels and text. */
  Color getBackground();

  /** @return The text colour. */
  Color getForeground();

  /**
   * @return The text colour.
   * @see #getForeground()
   */
  default Color getForegroundColor() {
    // This default alias lets implementations provide only getForeground. Overriding this method
    // alone would make the two getters disagree.
    return getForeground();
  }

  /** @return The background of secondary areas (side panels, headers). */
  Color getSecondaryBackground();

  /** @return The background of selected items. */
  Color getSelectionBackground();

  /** @return The text colour of selected items. */
  Color getSelectionForeground();

  /** @return The colour of disabled text. */
  Color getDisabledForeground();

  /** @return The background of menus. */
  Color getMenuBackground();

  /** @return The colour of table grids. */
  Color getGridColor();

  /** @return The colour of borders. */
  Color getBorderColor();

  /** @return The colour of separators. */
  Color getSeparatorForeground();

  /** @return The background of split pane dividers. */
  Color getDividerBackground();

  /** @return The background of highlighted (hovered) items. */
  Color getHighlightBackground();

  /** @return The shadow colour. */
  Color getShadow();

  /** @return The colour of titles. */
  Color getTitleForeground();

  /** @return The background of tabs. */
  Color getTabBackground();

  /** @return The shadow colour of tabs. */
  Color getTabShadow();
}
