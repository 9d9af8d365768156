/*
 * Finds an image's pixel size with Java's ImageIO. canReadImageSize checks only the file extension
 * in the URL path. readImageSize opens the URL and asks the first matching reader for the size of
 * the first image. Any failure ends in null instead of an exception.
 */
package ro.dalvetec.ecss.webapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ro.dalvetec.exml.view.graphics.Dimension;

/**
 * Reads the size of images without decoding them.
 */
public class ImageUtil {
  /**
   * Utility class.
   */
  private ImageUtil() {
  }

  /**
   * @param url The image location.
   * @return <code>true</code> if there is a reader for the image type given by its extension.
   */
  public static boolean canReadImageSize(URL url) {
    // Only the path is used, so a query string does not change the extension that is found.
    String path = url.getPath();
    int dot = path.lastIndexOf('.');
    // The extension is lower-cased, so "photo.JPG" is looked up as "jpg"; a path with no dot gives
    // false.
    return dot != -1 && ImageIO.getImageReadersBySuffix(path.substring(dot + 1).toLowerCase()).hasNext();
  }

  /**
   * @param url The image location.
   * @return The image size, or <code>null</code> when it cannot be read.
   */
  public static Dimension readImageSize(String url) {
    // Both streams are closed by try-with-resources. A malformed URL throws MalformedURLException,
    // which is an IOException, so it also ends in null.
    try (InputStream in = new URL(url).openStream(); ImageInputStream iis = ImageIO.createImageInputStream(in)) {
      // createImageInputStream returns null when no stream provider fits the input, and that case
      // returns null.
      if (iis != null) {
        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
        if (readers.hasNext()) {
          ImageReader reader = readers.next();
          try {
            reader.setInput(iis);
            // Index 0 is the first image of the file. The reader reads only what it needs to
            // report the size, without decoding the pixels.
            return new Dimension(reader.getWidth(0), reader.getHeight(0));
          } finally {
            // Disposed in finally, so the reader's resources are freed even if reading the size
            // throws.
            reader.dispose();
          }
        }
      }
    } catch (IOException e) {
      // Cannot be read.
    }
    return null;
  }
}
