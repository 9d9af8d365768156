/*
 * Holds the one colour scheme shared by the whole UI and answers colour queries with new RGB int
 * arrays. Most getters go through pick, which tries the scheme colour, then a list of UIManager
 * keys in order, then a fixed fallback. The dark and high contrast tests decide the colours of
 * warnings, errors, links and inactive selections. The scheme is a volatile field read on every
 * call, so setColorScheme takes effect for the next query on any thread, with no notification
 * needed.
 */
package ro.dalvetec.ui.theme;

import java.awt.Toolkit;

import javax.swing.UIManager;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * Gives the colours of the current theme as RGB arrays (red, green, blue). When no colour scheme
 * is set, the colours come from the current look and feel.
 */
public class ThemeManager {

  /** The instance. */
  private static final ThemeManager instance = new ThemeManager();

  /** The Windows desktop property telling if a high contrast theme is on. */
  private static final String WIN_HIGH_CONTRAST = "win.highContrast.on";

  /** The current colour scheme, <code>null</code> for the look and feel colours. */
  private volatile ColorScheme colorScheme;

  /**
   * Private constructor.
   */
  private ThemeManager() {
    // Singleton.
  }

  /**
   * @return The instance.
   */
  public static ThemeManager getInstance() {
    return instance;
  }

  /**
   * @return The current colour scheme, <code>null</code> if the look and feel colours are used.
   */
  public ColorScheme getColorScheme() {
    return colorScheme;
  }

  /**
   * @param colorScheme The colour scheme to use, <code>null</code> for the look and feel colours.
   */
  public void setColorScheme(ColorScheme colorScheme) {
    // Null switches every getter back to look and feel colours, and makes isDarkTheme measure the
    // look and feel background instead.
    this.colorScheme = colorScheme;
  }

  /**
   * @param color A scheme colour.
   * @return Its RGB array, or <code>null</code>.
   */
  private static int[] rgb(Color color) {
    // Only red, green and blue are kept. Every call builds a new array, so changes made by a
    // caller never affect later results.
    return color == null ? null : new int[] {color.getRed(), color.getGreen(), color.getBlue()};
  }

  /**
   * @param key Look and feel keys, tried in order.
   * @return The RGB array of the first colour found, or <code>null</code>.
   */
  private static int[] lafRgb(String... key) {
    // Keys are tried in order and the first one that is set wins, so an earlier key overrides
    // later ones. No keys, or none set, gives null.
    for (String k : key) {
      java.awt.Color c = UIManager.getColor(k);
      if (c != null) {
        return new int[] {c.getRed(), c.getGreen(), c.getBlue()};
      }
    }
    return null;
  }

  /**
   * @param schemeColor The scheme colour, used when a scheme is set.
   * @param fallback The colour used when none is found.
   * @param lafKeys The look and feel keys used otherwise.
   * @return The RGB array.
   */
  private int[] pick(Color schemeColor, int[] fallback, String... lafKeys) {
    // The scheme colour wins only when a scheme is set and returns a non-null colour. A scheme
    // returning null still falls through to the look and feel keys and then to the fallback.
    if (colorScheme != null && schemeColor != null) {
      return rgb(schemeColor);
    }
    int[] rgb = lafRgb(lafKeys);
    // The fallback may be null, as for getBorderColor, and is then returned as is.
    return rgb != null ? rgb : fallback;
  }

  /** @return The text colour. */
  public int[] getTextForegroundColor() {
    // Example: with no scheme, TextArea.foreground unset and textText set, the textText colour is
    // returned. With neither key set, the {0, 0, 0} fallback is returned.
    return pick(colorScheme != null ? colorScheme.getForeground() : null,
        new int[] {0, 0, 0}, "TextArea.foreground", "textText");
  }

  /** @return The background of text. */
  public int[] getTextBackgroundColor() {
    return pick(colorScheme != null ? colorScheme.getBackground() : null,
        new int[] {255, 255, 255}, "TextArea.background", "text");
  }

  /** @return The background of text fields. */
  public int[] getTextComponentsBackgroundColor() {
    return pick(colorScheme != null ? colorScheme.getBackground() : null,
        new int[] {255, 255, 255}, "TextField.background", "text");
  }

  /** @return The text colour of selected items. */
  public int[] getSelectionForegroundColor() {
    return pick(colorScheme != null ? colorScheme.getSelectionForeground() : null,
        new int[] {255, 255, 255}, "TextArea.selectionForeground", "textHighlightText");
  }

  /** @return The background of selected items. */
  public int[] getSelectionBackgroundColor() {
    return pick(colorScheme != null ? colorScheme.getSelectionBackground() : null,
        new int[] {51, 153, 255}, "TextArea.selectionBackground", "textHighlight");
  }

  /** @return The background of selected items in a component without focus. */
  public int[] getInactiveSelectionBgColor() {
    // Uses the scheme's highlight background rather than its selection background. It skips pick
    // because the fallback here depends on isDarkTheme.
    if (colorScheme != null && colorScheme.getHighlightBackground() != null) {
      return rgb(colorScheme.getHighlightBackground());
    }
    int[] rgb = lafRgb("List.selectionInactiveBackground", "Tree.selectionInactiveBackground");
    return rgb != null ? rgb : (isDarkTheme() ? new int[] {80, 80, 80} : new int[] {212, 212, 212});
  }

  /** @return The colour of disabled or secondary text. */
  public int[] getInactiveTextColor() {
    return pick(colorScheme != null ? colorScheme.getDisabledForeground() : null,
        new int[] {128, 128, 128}, "textInactiveText", "Label.disabledForeground");
  }

  /**
   * @return The colour of borders, or <code>null</code> if the theme and the look and feel give
   *         none.
   */
  public int[] getBorderColor() {
    // No fallback is given, so callers must handle null; getViewTabsBorderColor adds one.
    return pick(colorScheme != null ? colorScheme.getBorderColor() : null,
        null, "Component.borderColor", "controlShadow");
  }

  /** @return The colour of the border around view tabs. */
  public int[] getViewTabsBorderColor() {
    int[] rgb = getBorderColor();
    return rgb != null ? rgb : new int[] {160, 160, 160};
  }

  /** @return The colour of warnings. */
  public int[] getWarningColor() {
    // These colours depend only on darkness, never on scheme colours or look and feel keys.
    return isDarkTheme() ? new int[] {224, 160, 48} : new int[] {240, 170, 0};
  }

  /** @return The colour of errors. */
  public int[] getErrorColor() {
    return isDarkTheme() ? new int[] {255, 100, 100} : new int[] {204, 0, 0};
  }

  /**
   * @param visited <code>true</code> for a link already followed.
   * @return The colour of links.
   */
  public int[] getLinkForegroundColor(boolean visited) {
    if (isDarkTheme()) {
      return visited ? new int[] {180, 140, 240} : new int[] {100, 160, 255};
    }
    return visited ? new int[] {85, 26, 139} : new int[] {0, 0, 238};
  }

  /**
   * @return <code>true</code> if the theme is dark: the scheme says so, or the text background
   *         of the look and feel is dark.
   */
  public boolean isDarkTheme() {
    if (colorScheme != null) {
      // A set scheme decides alone, even if the look and feel background disagrees.
      return colorScheme.isDark();
    }
    int[] bg = lafRgb("Panel.background", "control");
    // Uses weighted luminance with 128 as the split. Example: a background of {60, 63, 65} gives
    // about 62.3, which counts as dark; no background colour at all counts as light.
    return bg != null && luminance(bg) < 128;
  }

  /**
   * @return <code>true</code> if a high contrast theme of the desktop is on.
   */
  public boolean isHighContrastTheme() {
    Object on = Toolkit.getDefaultToolkit().getDesktopProperty(WIN_HIGH_CONTRAST);
    // Only a Boolean TRUE counts. Where the desktop property is absent the value is null and the
    // result is false.
    return Boolean.TRUE.equals(on);
  }

  /**
   * @return <code>true</code> if a high contrast theme with a light background is on.
   */
  public boolean isHighContrastWhiteTheme() {
    // getTextBackgroundColor always has a fallback, so the array is never null here. Example:
    // {255, 255, 255} gives 255, which is light.
    return isHighContrastTheme() && luminance(getTextBackgroundColor()) >= 128;
  }

  /**
   * @param rgb An RGB array.
   * @return The perceived brightness, 0-255.
   */
  private static double luminance(int[] rgb) {
    // The weights add up to 1, so the result stays within 0 to 255 when each channel is within
    // that range.
    return 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
  }
}
