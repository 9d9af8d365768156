/*
 * Static factory, never instantiated, that returns a new JIDE theme painter on every call.
 */
package ro.dalvetec.ui.theme;

/**
 * Creates the JIDE painters of the themed appearances.
 */
public final class ThemePainters {

  private ThemePainters() {
  }

  /**
   * @return A new painter using the colours of the current scheme.
   */
  public static com.jidesoft.plaf.basic.ThemePainter createPainter() {
    return new ThemePainter();
  }
}
