/*
 * Holds the color options for author changes and comments: an automatic color for each author, or
 * one custom RGB color, plus the alpha used for the background. The values are set only through
 * the constructors, and clone gives an independent copy.
 */
package ro.dalvetec.ecss.changetracking;

import ro.dalvetec.options.PersistentObject;

/**
 * How the changes or comments of the authors are colored: a color chosen for each author
 * automatically or one custom color, and the transparency of the background.
 */
public class ChangeColorPO implements PersistentObject {

  /** <code>true</code> to choose a color for each author automatically. */
  private boolean autoColor = true;
  /** The custom color, as RGB. */
  private int customColor = 0x808080;
  /** The alpha of the background color, 0 to 255. */
  private int alphaForBgColor = 40;

  /**
   * Constructor with the default values.
   */
  public ChangeColorPO() {
  }

  /**
   * @param autoColor <code>true</code> to choose a color for each author automatically.
   * @param customColor The custom color, as RGB.
   * @param alphaForBgColor The alpha of the background color, 0 to 255.
   */
  public ChangeColorPO(boolean autoColor, int customColor, int alphaForBgColor) {
    this.autoColor = autoColor;
    this.customColor = customColor;
    this.alphaForBgColor = alphaForBgColor;
  }

  public boolean isAutoColor() {
    return autoColor;
  }

  public int getCustomColor() {
    return customColor;
  }

  public int getAlphaForBgColor() {
    return alphaForBgColor;
  }

  @Override
  public Object clone() {
    try {
      // All fields are primitives, so the shallow copy from Object.clone is already a full copy.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This catch can only be reached if Cloneable is removed from the type hierarchy.
      throw new IllegalStateException(e);
    }
  }
}
