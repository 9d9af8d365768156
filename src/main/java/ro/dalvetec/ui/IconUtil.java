/*
 * Two ways to get icons: createIcon paints one with a caller's painter on an antialiased
 * transparent image, and loadIcon finds a template's icon by trying a URL, then a file by the
 * template, then a classpath resource. A loaded image counts only if it has a positive width, so
 * every failure ends in null rather than an empty icon.
 */
package ro.dalvetec.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons loaded from the files that come with templates, and icons painted in code.
 */
public final class IconUtil {

  /**
   * Paints the content of an icon.
   */
  public interface IconPainter {
    /**
     * @param g2D The graphics of the icon image.
     * @param iconWidth The width of the icon.
     * @param iconHeight The height of the icon.
     */
    void paint(Graphics2D g2D, int iconWidth, int iconHeight);
  }

  private IconUtil() {
    // Static access only.
  }

  /**
   * Creates an icon painted by a painter on a transparent image.
   *
   * @param width The icon width.
   * @param height The icon height.
   * @param painter Paints the icon.
   *
   * @return The icon.
   */
  public static ImageIcon createIcon(int width, int height, IconPainter painter) {
    // BufferedImage rejects zero or negative sizes, so the image is at least 1 by 1, while the
    // painter still gets the requested width and height.
    BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2D = image.createGraphics();
    try {
      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      painter.paint(g2D, width, height);
    } finally {
      g2D.dispose();
    }
    return new ImageIcon(image);
  }

  /**
   * Loads the icon of a template.
   *
   * @param location The template file (or folder), the icon path is relative to its folder.
   * @param iconPath The icon path: a URL, a resource path (starts with "/") or a path relative to
   *                 the template.
   *
   * @return The icon, <code>null</code> if it cannot be loaded.
   */
  public static Icon loadIcon(File location, String iconPath) {
    if (iconPath == null) {
      return null;
    }
    Icon icon = null;
    if (iconPath.indexOf(':') > 1) {
      try {
        icon = load(new URL(iconPath));
      } catch (MalformedURLException e) {
        // Not a URL: a path.
      }
    }
    if (icon == null && location != null) {
      File folder = location.isDirectory() ? location : location.getParentFile();
      File iconFile = new File(iconPath);
      // A relative path, or an absolute one that does not exist, is resolved under the template's
      // folder; for /images/a.png this tries the folder's images/a.png before the resource.
      if (!iconFile.isAbsolute() || !iconFile.exists()) {
        iconFile = new File(folder, iconPath);
      }
      if (iconFile.isFile()) {
        try {
          icon = load(iconFile.toURI().toURL());
        } catch (MalformedURLException e) {
          // Cannot happen for a file.
        }
      }
    }
    if (icon == null && iconPath.startsWith("/")) {
      // Only paths starting with / fall back to the application's resources, through the cached
      // Icons lookup.
      icon = Icons.getIcon(iconPath);
    }
    return icon;
  }

  /**
   * @return The icon at a URL, <code>null</code> if it is no image.
   */
  private static Icon load(URL url) {
    ImageIcon icon = new ImageIcon(url);
    // ImageIcon reports a width of -1 when its image could not be loaded.
    return icon.getIconWidth() > 0 ? icon : null;
  }
}
