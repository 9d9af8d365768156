/*
 * Wraps image resource paths in small value objects; each reference resolves its path against the
 * class path on request and otherwise behaves as its path text.
 */
package ro.dalvetec.exml;

import java.net.URL;

/**
 * References to the images of the application resources, for places that need the location of
 * an image (HTML content) rather than a loaded icon.
 */
public final class Images {

  private Images() {
  }

  /**
   * A reference to an image resource.
   */
  public static class ImageReference {
    /**
     * The resource path, such as "/images/Add16.png".
     */
    private final String path;

    /**
     * @param path The resource path, such as "/images/Add16.png".
     */
    public ImageReference(String path) {
      this.path = path;
    }

    /**
     * @return The resource path.
     */
    public String getPath() {
      return path;
    }

    /**
     * @return The URL of the image, <code>null</code> if the resources do not hold it.
     */
    public URL getURL() {
      // Resolved against Images.class on each call; a path starting with a slash is read from the
      // class path root.
      return Images.class.getResource(path);
    }

    @Override
    public String toString() {
      // Returns the path as text, so a reference placed in a string shows its path.
      return path;
    }
  }
}
