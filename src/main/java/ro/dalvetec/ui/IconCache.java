package ro.dalvetec.ui;

import java.awt.Image;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;

/**
 * Loads icons by path and keeps them in a cache.
 */
public class IconCache {

  /** Java 9+ MRI. */
  private static final String BASE_MULTI_RES_IMAGE_CLASS = "java.awt.image.BaseMultiResolutionImage";

	/**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(IconCache.class);
  
  /**
   * A cache of icons, keyed by the icon path.
   */
  private static final HashMap<String, CachedIcon> iconCache = new HashMap<>(500);

  /**
   * Private constructor.
   */
  private IconCache() {
    // Singleton class
  }
  
  /**
   * Get the icon with the specified path name.
	 *
   * @see javax.swing.ImageIcon#ImageIcon(java.lang.String, java.lang.String)
   */
  public static ImageIcon getIcon(String iconFilePath) {
    // Always requests the high-resolution variant, uses the cache, and reports load errors with a
    // dialog.
    return loadIcon(iconFilePath, true, false, true);
  }

  /**
   * Returns the icon at the specified file path for the current resolution. The
   * file is loaded if not already cached.
   * @param highRes <code>true</code> if the high resolution image is requested.
   * @param noCache <code>true</code> if the cached icon must not be used.
   * @param showErrDialog Controls how errors are reported.
	 *
   * @return The icon or <code>null</code> if no icon found at the
   *         provided file path.
   *
   * @see javax.swing.ImageIcon#ImageIcon(java.lang.String, java.lang.String)
   */
  public static ImageIcon loadIcon(
      String iconFilePath, 
      boolean highRes, 
      boolean noCache, 
      boolean showErrDialog) {
    ImageIcon icon = null;

    // Lookup cached icon - cache is not used if noCache is true
    CachedIcon cachedIcon = noCache ? null : iconCache.get(iconFilePath);
    // A cached entry is only reused for the same resolution flag. A mismatch reloads and
    // overwrites the entry, so alternating highRes requests for one path reload every time.
    if(cachedIcon == null || !Equaler.verifyEquals(cachedIcon.isHighRes(), highRes)) {
      // Not in cache, load it and place it in cache
      Image img = createMultiResolutionImage(iconFilePath, highRes, showErrDialog);
      if (img != null) {
        icon = new ImageIcon(img);
      } else {
        // Reached when the reflective path throws, including when no variant loads.
        // BaseMultiResolutionImage rejects an empty array, and that arrives here wrapped in
        // InvocationTargetException.
        icon =
            Icons.getIcon(iconFilePath, highRes, true, noCache, showErrDialog);
      }
      
      // The cache is written even when noCache is true, so a forced reload also refreshes the
      // entry for later cached calls.
      iconCache.put(iconFilePath, new CachedIcon(icon, highRes, true));
    } else {
      // Already in cache
      icon = cachedIcon.getIcon();
    }

    return icon;
  }

  /**
   * <p>Create a multi resolution image (JDK 9+) for the given path.</p>
   * <p>If no variant can be loaded, NULL is returned.</p>
	 *
   * @param imgPath Image path.
   * @param highRes <code>true</code> for HiDPI, <code>false</code> - for LoDPI.
   * @param showErrDialog Controls how errors are reported.
	 *
   * @return A multi resolution image (JDK 9+) for the given path or null.
   */
  private static Image createMultiResolutionImage(
      String imgPath, 
      boolean highRes, 
      boolean showErrDialog) {
    Image img = null;

    try {
		@SuppressWarnings("unchecked")
		Class<Image> miClz = (Class<Image>)Class.forName(BASE_MULTI_RES_IMAGE_CLASS);
    Constructor <? extends Image> constructor = miClz.getConstructor(Image[].class);

    List<Image> images = collectImages(imgPath, highRes, showErrDialog);
    // The array is wrapped in Object[] so it is passed as the single Image[] argument instead of
    // being spread as varargs.
    img = constructor.newInstance(new Object[] {images.toArray(new Image[0])});
    } catch (ClassNotFoundException e) {
    logger.warn(e.getMessage(), e);
    } catch (NoSuchMethodException e) {
    logger.warn(e.getMessage(), e);
    } catch (SecurityException e) {
    logger.warn(e.getMessage(), e);
    } catch (InstantiationException e) {
    logger.warn(e.getMessage(), e);
    } catch (IllegalAccessException e) {
    logger.warn(e.getMessage(), e);
    } catch (IllegalArgumentException e) {
    logger.warn(e.getMessage(), e);
    } catch (InvocationTargetException e) {
    logger.warn(e.getMessage(), e);
    }

    return img;
  }

  /**
   * <p>Collect all variant images of an image.</p>
	 *
   * @param imgPath Initial image path.
   * @param highRes <code>true</code> for HiDPI, <code>false</code> - for LoDPI.
   * @param showErrDialog Controls error handling.
	 *
   * @return List of variant images for different resolutions.
   */
  private static List<Image> collectImages(String imgPath, boolean highRes, boolean showErrDialog) {
    List<Image> images = new ArrayList<>();

    // Candidate paths for the available resolutions.
    String[] paths = IconPaths.getResolutionPaths(imgPath, highRes);

    // Variants that fail to load are skipped. The list keeps the order of the candidate paths.
    for (String path : paths) {
      Image img = ImageLoader.loadImage(path, showErrDialog);
      if (img != null) {
        images.add(img);
      }
    }

    return images;
  }
}
