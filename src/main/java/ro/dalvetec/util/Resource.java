/*
 * Class-path lookups go through Resource.class with a leading slash forced, so paths resolve from
 * the class path root rather than from the package. getLibDir picks the lib folder in three steps.
 * A non-empty system property wins. Otherwise the code source location of this class is used, and
 * failing that, "lib" under the working folder.
 */
package ro.dalvetec.util;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

/**
 * Finds the resources of the application: the ones on the class path and the lib folder.
 */
public class Resource {
  /**
   * System property naming the lib folder.
   */
  public static final String LIB_DIR_PROPERTY = "com.valtevik.editor.lib.dir";

  /**
   * Private constructor.
   */
  private Resource() {
  }

  /**
   * Gets a resource from the class path.
   *
   * @param path The resource path, like "/images/Open16.png", or <code>null</code>.
   * @return The URL, <code>null</code> if there is no such resource.
   */
  public static URL getResource(String path) {
    // Adding "/" makes "images/Open16.png" and "/images/Open16.png" the same lookup; without it,
    // Class.getResource would resolve the path relative to this class's package.
    return path == null ? null : Resource.class.getResource(path.startsWith("/") ? path : "/" + path);
  }

  /**
   * Opens a resource from the class path.
   *
   * @param path The resource path.
   * @return The stream, <code>null</code> if there is no such resource.
   */
  public static InputStream getResourceAsStream(String path) {
    return Resource.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
  }

  /**
   * Gets the lib folder of the application: the one named by the system property, or else the
   * folder of the running jar when it is a "lib" folder, or else the "lib" folder next to the
   * running jar or classes folder.
   *
   * @return The lib folder.
   */
  public static File getLibDir() {
    String prop = System.getProperty(LIB_DIR_PROPERTY);
    if (prop != null && !prop.isEmpty()) {
      return new File(prop);
    }
    File location = null;
    CodeSource cs = Resource.class.getProtectionDomain().getCodeSource();
    if (cs != null && cs.getLocation() != null) {
      try {
        // toURI decodes escapes such as %20 in the jar path; the getPath fallback keeps them
        // encoded but still yields a path.
        location = new File(cs.getLocation().toURI());
      } catch (URISyntaxException | IllegalArgumentException e) {
        location = new File(cs.getLocation().getPath());
      }
    }
    if (location == null) {
      // Without a code source, the fallback is "lib" under user.dir.
      return new File(System.getProperty("user.dir"), "lib");
    }
    File parent = location.getAbsoluteFile().getParentFile();
    // Running from /app/lib/editor.jar gives /app/lib itself, and running from /app/editor.jar
    // gives /app/lib. A classes folder /app/classes also gives /app/lib, because only a file is
    // tested for a "lib" parent.
    if (location.isFile() && parent != null && "lib".equals(parent.getName())) {
      return parent;
    }
    // When the location has no parent, as at a file system root, lib goes under the location
    // itself.
    return new File(parent != null ? parent : location, "lib");
  }
}
