/*
 * Names the option key of the docked views style and two of its values, and reads the current
 * value from the application options.
 */
package ro.dalvetec.exml.options;

/**
 * The options of the look of the layout: the style of the docked views.
 */
public final class LayoutOptions {

  /**
   * The option key of the layout style.
   */
  public static final String LAYOUT_TYPE = "layout.type";

  /**
   * The default style of the views.
   */
  public static final int LAYOUT_TYPE_DEFAULT = 0;

  /**
   * The style of the views of the Eclipse workbench.
   */
  public static final int LAYOUT_TYPE_ECLIPSE = 2;

  private LayoutOptions() {
  }

  /**
   * @return The style of the docked views, {@link #LAYOUT_TYPE_DEFAULT} unless set otherwise.
   */
  public static int getLayoutType() {
    // Reads through the Options singleton, so the first call anywhere also loads the options file.
    return Options.getInstance().getIntegerProperty(LAYOUT_TYPE);
  }
}
