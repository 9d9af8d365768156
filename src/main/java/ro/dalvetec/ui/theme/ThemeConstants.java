package ro.dalvetec.ui.theme;

/**
 * Sizes shared by the themed components.
 */
public interface ThemeConstants {

  /**
   * The size of the split pane dividers, in pixels.
   */
  Integer DIVIDER_SIZE = Integer.valueOf(5);
}
