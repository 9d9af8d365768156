/*
 * Builds the resource paths to try for an image at increasing resolutions by inserting each scale
 * suffix before the extension of the base path.
 */
package ro.dalvetec.ui;

/**
 * The resource paths of the resolution variants of an image. A variant is named after the base
 * image with a scale suffix before the extension: <code>Open16.png</code>,
 * <code>Open16@1.5x.png</code>, <code>Open16@2x.png</code>.
 */
public class IconPaths {

  /**
   * The scale suffixes of the high resolution variants, in increasing order.
   */
  private static final String[] HIGH_RES_SUFFIXES = {"@1.5x", "@2x"};

  /**
   * Private constructor.
   */
  private IconPaths() {
    // Static access only.
  }

  /**
   * Returns the candidate paths of an image, from the lowest to the highest resolution.
   *
   * @param imgPath The path of the base image.
   * @param highRes <code>true</code> to include the high resolution variants.
   * @return The candidate paths; the first is always the base path.
   */
  public static String[] getResolutionPaths(String imgPath, boolean highRes) {
    if (!highRes) {
      return new String[] {imgPath};
    }
    int slash = imgPath.lastIndexOf('/');
    int dot = imgPath.lastIndexOf('.');
    String base = dot > slash ? imgPath.substring(0, dot) : imgPath;
    String ext = dot > slash ? imgPath.substring(dot) : "";
    String[] paths = new String[HIGH_RES_SUFFIXES.length + 1];
    paths[0] = imgPath;
    for (int i = 0; i < HIGH_RES_SUFFIXES.length; i++) {
      paths[i + 1] = base + HIGH_RES_SUFFIXES[i] + ext;
    }
    return paths;
  }
}
