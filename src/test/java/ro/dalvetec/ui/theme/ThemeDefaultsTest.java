/*
 * Checks that ThemeDefaults.applyTheme writes a ColorScheme's colours into a UIDefaults table as
 * java.awt.Color values. The scheme's background goes under Panel.background and its foreground
 * under Button.foreground. A fresh UIDefaults keeps the test away from the look and feel in use.
 */
package ro.dalvetec.ui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.UIDefaults;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.view.graphics.Color;

/**
 * Applying a colour scheme puts its colours in the look and feel defaults.
 */
public class ThemeDefaultsTest {

  /**
   * A dark scheme: every colour is the background but the foreground.
   */
  private static final ColorScheme DARK = new ColorScheme() {
    // One shared background instance that most getters return, so any key filled from them holds
    // the same colour.
    private final Color bg = new Color(60, 63, 65);
    private final Color fg = new Color(187, 187, 187);

    @Override public boolean isDark() { return true; }
    @Override public boolean isDefault() { return false; }
    @Override public Color getBackground() { return bg; }
    @Override public Color getForeground() { return fg; }
    @Override public Color getSecondaryBackground() { return bg; }
    // Selection, disabled and border colours differ from both background and foreground, so they
    // cannot be what fills the asserted keys.
    @Override public Color getSelectionBackground() { return new Color(75, 110, 175); }
    @Override public Color getSelectionForeground() { return fg; }
    @Override public Color getDisabledForeground() { return new Color(120, 120, 120); }
    @Override public Color getMenuBackground() { return bg; }
    @Override public Color getGridColor() { return bg; }
    @Override public Color getBorderColor() { return new Color(90, 90, 90); }
    @Override public Color getSeparatorForeground() { return bg; }
    @Override public Color getDividerBackground() { return bg; }
    @Override public Color getHighlightBackground() { return bg; }
    @Override public Color getShadow() { return bg; }
    @Override public Color getTitleForeground() { return fg; }
    @Override public Color getTabBackground() { return bg; }
    @Override public Color getTabShadow() { return bg; }
  };

  @Test
  public void schemeColoursGoToTheDefaults() {
    UIDefaults defaults = new UIDefaults();
    ThemeDefaults.applyTheme(defaults, DARK);
    // The scheme uses the project's Color type, yet the defaults must hold a java.awt.Color with
    // the same components 60, 63, 65.
    assertEquals(new java.awt.Color(60, 63, 65), defaults.getColor("Panel.background"));
    assertEquals(new java.awt.Color(187, 187, 187), defaults.getColor("Button.foreground"));
  }
}
