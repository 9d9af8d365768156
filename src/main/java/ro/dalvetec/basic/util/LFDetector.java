/*
 * Tells which Swing look and feel is installed by comparing its ID with known names. Every call
 * reads the current UIManager state, so answers follow later look and feel changes.
 */
package ro.dalvetec.basic.util;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Detects the installed Swing look and feel.
 */
public class LFDetector {
  /**
   * Private constructor.
   */
  private LFDetector() {
  }

  /**
   * @return The id of the installed look and feel, or an empty string.
   */
  private static String getLFId() {
    LookAndFeel lf = UIManager.getLookAndFeel();
    // An empty string when no look and feel or ID is set lets the comparisons below return false
    // instead of failing on null.
    return lf != null && lf.getID() != null ? lf.getID() : "";
  }

  /**
   * @return <code>true</code> for the macOS (Aqua) look and feel.
   */
  public static boolean isMacLF() {
    return "Aqua".equals(getLFId());
  }

  /**
   * @return <code>true</code> for the Aqua look and feel on macOS 10.5 or later.
   */
  public static boolean isMacLFAndOverMacOSX10_5_0() {
    // The OS version is compared only when the look and feel ID matches.
    return isMacLF() && PlatformDetector.isVersionAtLeast(10, 5);
  }

  /**
   * @return <code>true</code> for the Aqua look and feel with the blue (not graphite) color variant.
   */
  public static boolean isBlueAppearanceMacLF() {
    if (!isMacLF()) {
      return false;
    }
    // When this property is absent or not a Number, the check below also reports blue.
    Object variant = UIManager.get("AppleAquaColorVariant");
    // 6 is graphite, anything else blue.
    return !(variant instanceof Number) || ((Number) variant).intValue() != 6;
  }

  /**
   * @return <code>true</code> for the Windows look and feel.
   */
  public static boolean isWindowsLF() {
    return "Windows".equals(getLFId());
  }

  /**
   * @return <code>true</code> for the Metal look and feel.
   */
  public static boolean isMetalLF() {
    // Tests the class, unlike the other checks, so subclasses of Metal match whatever their ID.
    return UIManager.getLookAndFeel() instanceof MetalLookAndFeel;
  }
}
