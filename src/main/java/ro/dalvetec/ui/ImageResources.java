/*
 * Turns an image resource path into a URL string, trying the double-size variant first when asked,
 * then the plain image, and then, if a fallback is asked, the path text itself.
 */
package ro.dalvetec.ui;

import java.net.URL;

/**
 * Finds the images of the application by their resource paths.
 */
public class ImageResources {

  /**
   * Private constructor.
   */
  private ImageResources() {
  }

  /**
   * @param path The resource path of an image, like <code>/images/QuickFix16.png</code>.
   * @param fallbackToPath <code>true</code> to give the path itself when the image is not found.
   * @param hiDpi <code>true</code> to prefer the double-size image (<code>name@2x.png</code>).
   *
   * @return The URL of the image, <code>null</code> if it is not found and no fallback is asked.
   */
  public static String getImageURL(String path, boolean fallbackToPath, boolean hiDpi) {
    if (path == null) {
      return null;
    }
    URL url = null;
    if (hiDpi) {
      int dot = path.lastIndexOf('.');
      if (dot > 0) {
        url = ImageResources.class.getResource(path.substring(0, dot) + "@2x" + path.substring(dot));
      }
    }
    if (url == null) {
      url = ImageResources.class.getResource(path);
    }
    return url != null ? url.toExternalForm() : fallbackToPath ? path : null;
  }
}
