/*
 * Builds every selection colour from the fill colour, which is read from ThemeManager on each
 * call, so a theme switch takes effect without creating a new scheme.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;

import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Selection colours taken from the current theme: a flat box in the selection background, or in
 * the inactive selection background when the component is not active. Used with dark themes,
 * where the light explorer colours of {@link DefaultColorScheme} would hide the text.
 */
public class HighContrastColorScheme implements ColorScheme {

  @Override
  public Color getFillColor(boolean selected) {
    ThemeManager themeManager = ThemeManager.getInstance();
    return ColorConverter.fromRgbArray(selected
        ? themeManager.getSelectionBackgroundColor() : themeManager.getInactiveSelectionBgColor());
  }

  @Override
  public Color getBackgroundColor(boolean selected) {
    // Flat fill.
    return null;
  }

  @Override
  public Color getSelectionColor(boolean selected) {
    // Outline and border both return the fill colour, so neither stands out from the box and the
    // selection paints as one plain flat rectangle.
    return getFillColor(selected);
  }

  @Override
  public Color getBorderColor(boolean selected) {
    return getFillColor(selected);
  }
}
