package ro.dalvetec.exml.modules.ant;

import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;

/**
 * A class for resolving URL Strings.
 *
 * The logic of this class is used in the build file parser as well.
 *
 */
public class UrlResolver {

  /**
   * Resolves the value of the 'baseUrlString'.
   *
   * @param baseUrlString
   *         The <code>baseUrlString</code> attribute value
   * @param contextBaseURL
   *         The base URL
   * @return null if the baseUrlString string is malformed
   */
  public static URL resolveDirectoryUrl(String baseUrlString, URL contextBaseURL) {
    // Stays null if the string is malformed. A null baseUrlString returns contextBaseURL
    // unchanged.
    URL baseURL = null;
    try {
      if (baseUrlString != null) {
        // The trailing slash makes later relative paths resolve inside the directory. Resolving
        // "a.xml" against "file:/p/build" gives "file:/p/a.xml", but against "file:/p/build/"
        // gives "file:/p/build/a.xml".
        baseUrlString = normalizeUrlString(baseUrlString, true/*Correct also the ending of the URL (for directory)*/);
        if (URLUtil.isRelativePath(baseUrlString)) {
          baseURL = new URL(contextBaseURL, baseUrlString);
        } else {
          baseURL = new URL(baseUrlString);
        }
      } else {
        // The contextURL is already the directory
        baseURL = contextBaseURL;
      }
    } catch (MalformedURLException e) {
    }
    return baseURL;
  }

  /**
   * Resolves the value of a file URL String.
   *
   * @param urlString
   *         The String representation of the URL
   * @param baseURL
   *         The base URL
   * @return null if the String is malformed
   */
  public static URL resolveFileUrl(String urlString, URL baseURL) {
    URL fileURL = null;
    if (urlString != null) {
      // No slash is added because the string names a file.
      urlString = normalizeUrlString(urlString, false/*The ending of the URL should not be corrected (for file)*/);
      try {
        if (URLUtil.isRelativePath(urlString)) {
          // A null baseURL with a relative path throws MalformedURLException, so the result is
          // null.
          fileURL = new URL(baseURL, urlString);
        } else {
          fileURL = new URL(urlString);
        }
      } catch (MalformedURLException e) {
      }
    }
    return fileURL;
  }

  /**
   * Normalize the URL string.
   *
   * @param urlString The URL string
   * @param correctEnding Correct the ending of the URL string
   *
   * @return The normalized URL string
   */
  public static String normalizeUrlString(final String urlString, final boolean correctEnding) {
    String normalizedUrlString = null;
    if (urlString != null) {
      // Backslashes are turned into slashes first so Windows-style paths parse as URL paths.
      normalizedUrlString = URLUtil.replaceBackSlash(urlString);
      normalizedUrlString = URLUtil.correct(normalizedUrlString, false);
      if (correctEnding && normalizedUrlString.length() > 0
          && normalizedUrlString.charAt(normalizedUrlString.length() - 1) != '/') {
        // Directory URLs without ending '/' are considered to identify a file inside "the directory"
        normalizedUrlString += "/";
      }
    }

    return normalizedUrlString;
  }
}
