/*
 * Resolves a location against a base URL, turning absolute file paths into file URLs when asked,
 * and returns null instead of throwing on a malformed location.
 */
package ro.dalvetec.xml;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves locations (relative paths, file paths or URLs) against a base URL.
 */
public class UrlResolver {

  /**
   * Utility class.
   */
  private UrlResolver() {
  }

  /**
   * @param base The base URL.
   * @param location A relative or absolute location.
   * @param allowFilePaths <code>true</code> to accept an absolute file path as the location.
   * @param replaceBackslashes <code>true</code> to read backslashes as path separators.
   * @return The resolved URL, <code>null</code> if the location cannot be resolved.
   */
  public static URL resolve(URL base, String location, boolean allowFilePaths, boolean replaceBackslashes) {
    if (location == null) {
      return null;
    }
    // Backslashes become slashes only in the text used for URLs; the file checks below use the
    // location as given.
    String loc = replaceBackslashes ? location.replace('\\', '/') : location;
    try {
      if (allowFilePaths && new File(location).isAbsolute() && loc.indexOf(":/") <= 1) {
        return new File(location).toURI().toURL();
      }
      // Without a base, the location must be a complete URL on its own; a malformed one gives
      // null.
      return base != null ? new URL(base, loc) : new URL(loc);
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
