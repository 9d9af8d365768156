/*
 * Answers appearance questions for the rest of the UI by combining three sources: the colour
 * scheme held by the ThemeManager singleton, the look and feel installed in UIManager (the Mac
 * checks go through LFDetector), and the component look kept in this class's own static fields.
 * Only setLook writes that look. Every query reads the current values at call time, so a new
 * scheme or look is seen by the next call without any refresh. Many methods are aliases of one
 * base query, so changing a base query changes all of its aliases.
 */
package ro.dalvetec.ui.theme;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;

/**
 * Tells which appearance the application has: the look and feel, the colour scheme laid over it
 * (a custom appearance) and the look of the components (legacy, modern or flat, each with an
 * alternative variant).
 */
public class AppearanceDetector {

  /**
   * The looks of the components.
   */
  public enum Look {
    /** The look and feel's own components. */
    LEGACY,
    /** Modern components painted by the theme. */
    MODERN,
    /** Flat components painted by the theme. */
    FLAT
  }

  /** The look of the components. */
  private static volatile Look look = Look.LEGACY;

  /** <code>true</code> for the alternative variant of the look. */
  private static volatile boolean altLook;

  /**
   * Private constructor.
   */
  private AppearanceDetector() {
    // Static access only.
  }

  /**
   * Sets the look of the components.
   *
   * @param newLook The look.
   * @param alternative <code>true</code> for its alternative variant.
   */
  public static void setLook(Look newLook, boolean alternative) {
    // The look and its variant are stored together because the flat queries combine them: FLAT
    // with alternative true makes isSecondaryFlatAppearance true and isPrimaryFlatAppearance
    // false. A null look is stored as given and makes every look query false.
    look = newLook;
    altLook = alternative;
  }

  /** @return The colour scheme of the custom appearance, or <code>null</code>. */
  public static ColorScheme getColorScheme() {
    // Having a scheme is what counts as a custom appearance. The value is whatever
    // ThemeManager.setColorScheme last stored, and null means the look and feel's own colours.
    return ThemeManager.getInstance().getColorScheme();
  }

  /** @return The colour scheme of the custom appearance, or <code>null</code>. */
  public static ColorScheme getCurrentColorScheme() {
    return getColorScheme();
  }

  /** @return The colour scheme of the custom appearance, or <code>null</code>. */
  public static ColorScheme getCurrentScheme() {
    return getColorScheme();
  }

  /**
   * @return The theme selection colours, or <code>null</code> without a colour scheme.
   */
  public static ThemeColors getThemeColors() {
    final ColorScheme scheme = getColorScheme();
    // The method reference turns the scheme into a ThemeColors whose single method returns that
    // scheme's selection background. The reference is bound to this scheme object, so a later
    // setColorScheme does not change what an already returned ThemeColors gives.
    return scheme == null ? null : scheme::getSelectionBackground;
  }

  /** @return <code>true</code> if a colour scheme is laid over the look and feel. */
  public static boolean isCustomAppearance() {
    return getColorScheme() != null;
  }

  /** @return <code>true</code> if a colour scheme is laid over the look and feel. */
  public static boolean isThemedAppearance() {
    return isCustomAppearance();
  }

  /** @return <code>true</code> if no colour scheme is laid over the look and feel. */
  public static boolean isAppearanceDisabled() {
    return !isCustomAppearance();
  }

  /** @return <code>true</code> if the theme is dark. */
  public static boolean isDarkTheme() {
    return ThemeManager.getInstance().isDarkTheme();
  }

  /** @return <code>true</code> if the theme is dark. */
  public static boolean isDarkAppearance() {
    return isDarkTheme();
  }

  /** @return <code>true</code> if the theme is light. */
  public static boolean isLightTheme() {
    // With no scheme, darkness is measured from the look and feel background. A look and feel with
    // neither Panel.background nor control set therefore counts as light.
    return !isDarkTheme();
  }

  /** @return <code>true</code> if the theme is light. */
  public static boolean isLightAppearance() {
    return isLightTheme();
  }

  /** @return <code>true</code> for the default theme: no scheme, or the default scheme. */
  public static boolean isDefaultTheme() {
    ColorScheme scheme = getColorScheme();
    // No scheme also counts as default, so isDefaultTheme and isAppearanceDisabled are both true
    // before any scheme is set.
    return scheme == null || scheme.isDefault();
  }

  /** @return <code>true</code> if a high contrast theme is on. */
  public static boolean isHighContrast() {
    return ThemeManager.getInstance().isHighContrastTheme();
  }

  /** @return <code>true</code> for the Mac OS look and feel. */
  public static boolean isMacAppearance() {
    return LFDetector.isMacLF();
  }

  /** @return <code>true</code> for the Mac OS look and feel. */
  public static boolean isAquaAppearance() {
    return isMacAppearance();
  }

  /** @return <code>true</code> for the Mac OS look and feel with the graphite accent. */
  public static boolean isGraphiteAppearance() {
    // Any Mac look and feel whose accent LFDetector does not report as blue counts as graphite.
    return isMacAppearance() && !LFDetector.isBlueAppearanceMacLF();
  }

  /** @return <code>true</code> if the look and feel is the one of the platform. */
  public static boolean isNativeAppearance() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    // Class names are compared rather than classes, and a null look and feel gives false.
    return laf != null && laf.getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
  }

  /** @return <code>true</code> for the legacy look. */
  public static boolean isLegacyLook() {
    // The look starts as LEGACY until setLook is called.
    return look == Look.LEGACY;
  }

  /** @return <code>true</code> for the modern look. */
  public static boolean isModernLook() {
    return look == Look.MODERN;
  }

  /** @return <code>true</code> for the alternative variant of the look. */
  public static boolean isAltLook() {
    return altLook;
  }

  /** @return <code>true</code> for the flat look. */
  public static boolean isPrimaryFlatAppearance() {
    // The alternative flag only splits the flat look here. For MODERN or LEGACY it is read only by
    // isAltLook.
    return look == Look.FLAT && !altLook;
  }

  /** @return <code>true</code> for the alternative flat look. */
  public static boolean isSecondaryFlatAppearance() {
    return look == Look.FLAT && altLook;
  }

  /** @return <code>true</code> if components keep the look and feel borders. */
  public static boolean isDefaultBorderEnabled() {
    // This is true whenever there is no scheme, whatever the look, so the look only matters once a
    // scheme is set.
    return isLegacyLook() || isAppearanceDisabled();
  }

  /** @return <code>true</code> if themed borders are used even on native components. */
  public static boolean isThemedBorderForced() {
    // Example: with a scheme set, look MODERN and Windows as the platform, this gives true, while
    // the same on macOS gives false. isDefaultBorderEnabled is false in both cases.
    return isCustomAppearance() && !isLegacyLook() && !PlatformDetector.isMacOS();
  }

  /** @return <code>true</code> if selections use the theme selection colour. */
  public static boolean useThemeSelectionColor() {
    return isCustomAppearance();
  }
}
