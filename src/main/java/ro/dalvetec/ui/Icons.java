/*
 * Looks up icons by classpath resource path in two ways: the one-argument getIcon and the
 * multi-resolution request hand off to IconCache, while a single-resolution request loads one
 * image through ImageLoader and keeps it in a local map. For a high-resolution single image the
 * largest variant that exists among the IconPaths candidates is loaded.
 */
package ro.dalvetec.ui;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Icon lookup by resource path (for example <code>/images/Open16.png</code>).
 */
public class Icons {

  /**
   * Single resolution icons already loaded, keyed by path.
   */
  private static final Map<String, ImageIcon> singleResCache = new HashMap<>();

  /**
   * Private constructor.
   */
  private Icons() {
    // Static access only.
  }

  /**
   * Returns the icon at the given resource path, with its high resolution variants when the
   * resources have them. Icons are cached.
   *
   * @param iconPath The resource path of the icon.
   * @return The icon or <code>null</code> if there is no image at that path.
   */
  public static ImageIcon getIcon(String iconPath) {
    if (iconPath == null) {
      return null;
    }
    return IconCache.getIcon(iconPath);
  }

  /**
   * Returns the icon at the given resource path.
   *
   * @param iconPath The resource path of the icon.
   * @param highRes <code>true</code> if the high resolution image is requested.
   * @param singleResolution <code>true</code> to load one image only, without resolution
   *          variants. <code>false</code> goes through the multi resolution icon cache.
   * @param noCache <code>true</code> if the cached icon must not be used.
   * @param showErrDialog <code>true</code> to report a failed load as an error.
   * @return The icon or <code>null</code> if there is no image at that path.
   */
  public static ImageIcon getIcon(String iconPath, boolean highRes, boolean singleResolution,
      boolean noCache, boolean showErrDialog) {
    if (iconPath == null) {
      return null;
    }
    if (!singleResolution) {
      return IconCache.loadIcon(iconPath, highRes, noCache, showErrDialog);
    }
    // The map is a plain HashMap, so all its reads and writes happen under its own lock.
    synchronized (singleResCache) {
      // With noCache the lookup is skipped, but a successful load below still replaces the stored
      // icon.
      ImageIcon icon = noCache ? null : singleResCache.get(iconPath);
      if (icon == null) {
        String path = iconPath;
        if (highRes) {
          // The largest variant that exists is used for a high resolution request.
          String[] paths = IconPaths.getResolutionPaths(iconPath, true);
          // The loop stops before index 0, so the base path is kept only when neither @2x nor
          // @1.5x exists; with both present, @2x wins.
          for (int i = paths.length - 1; i > 0; i--) {
            if (Icons.class.getResource(paths[i]) != null) {
              path = paths[i];
              break;
            }
          }
        }
        Image img = ImageLoader.loadImage(path, showErrDialog);
        if (img != null) {
          icon = new ImageIcon(img);
          // The icon is stored under the requested path, not the variant loaded; a failed load
          // stores nothing and is tried again on the next call.
          singleResCache.put(iconPath, icon);
        }
      }
      return icon;
    }
  }
}
