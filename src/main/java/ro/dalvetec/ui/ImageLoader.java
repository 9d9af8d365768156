/*
 * Resolves a class path resource relative to this class and decodes it with ImageIO. It returns
 * null instead of throwing, so callers can go on without the image. A read failure is only logged,
 * at error or debug level depending on the flag, and no dialog is shown here.
 */
package ro.dalvetec.ui;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads images from the class path.
 */
public class ImageLoader {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ImageLoader.class);

  /**
   * Private constructor.
   */
  private ImageLoader() {
    // Static access only.
  }

  /**
   * Loads the image at a resource path.
   *
   * @param path The resource path, for example <code>/images/Open16.png</code>.
   * @param showErrDialog <code>true</code> to report an image that cannot be read as an error,
   *          <code>false</code> to log it only at debug level.
   * @return The image, or <code>null</code> if there is no resource at that path or it cannot be
   *         read.
   */
  public static Image loadImage(String path, boolean showErrDialog) {
    URL url = ImageLoader.class.getResource(path);
    // A missing resource returns null at once, with nothing logged.
    if (url == null) {
      return null;
    }
    try {
      // ImageIO.read also returns null when no installed reader can decode the data.
      return ImageIO.read(url);
    } catch (IOException e) {
      if (showErrDialog) {
        logger.error("Cannot load the image " + path + ": " + e.getMessage(), e);
      } else if (logger.isDebugEnabled()) {
        logger.debug(e.getMessage(), e);
      }
      return null;
    }
  }
}
