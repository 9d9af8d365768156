/*
 * Holds an icon cache entry: the icon, or null when none was found, together with the resolution
 * settings it was loaded with. The three values are final and set only by the constructor, so
 * readers can compare the flags with a new request to see whether this entry matches it.
 */
package ro.dalvetec.ui;

import javax.swing.ImageIcon;

/**
 * An icon kept in the icon cache, with the resolution it was loaded for.
 */
public class CachedIcon {

  /** The icon. */
  private final ImageIcon icon;
  /** <code>true</code> if loaded for high resolution. */
  private final boolean highRes;
  /** <code>true</code> if loaded with its resolution variants. */
  private final boolean multiResolution;

  /**
   * Constructor.
   *
   * @param icon The icon, may be <code>null</code> if none was found.
   * @param highRes <code>true</code> if loaded for high resolution.
   * @param multiResolution <code>true</code> if loaded with its resolution variants.
   */
  public CachedIcon(ImageIcon icon, boolean highRes, boolean multiResolution) {
    // A null icon is kept on purpose, so a missing icon is recorded like a found one.
    this.icon = icon;
    this.highRes = highRes;
    this.multiResolution = multiResolution;
  }

  /**
   * @return The icon.
   */
  public ImageIcon getIcon() {
    return icon;
  }

  /**
   * @return <code>true</code> if loaded for high resolution.
   */
  public boolean isHighRes() {
    return highRes;
  }

  /**
   * @return <code>true</code> if loaded with its resolution variants.
   */
  public boolean isMultiResolution() {
    return multiResolution;
  }
}
