package ro.dalvetec.exml.options.frameworks;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.io.ResourceUtil;
import ro.dalvetec.basic.util.URLUtil;

/**
 * Static URL helpers. Most return null, false or "" for null input instead of throwing.
 */
public class DescriptorUrls {

  /**
   * Get the canonical version of the given URL by resolving all references to relative locations.
   *
   * @param url The URL to be converted to canonical URL.
   * @return The canonical URL.
   */
  public static URL getCanonicalUrl(URL url) {
    if (url == null) {
      return null;
    }
    return URLUtil.getCanonicalURL(url);
  }

  /**
   * Get the canonical file for the given URL.
   *
   * @param url The URL to be converted to canonical File.
   * @return The canonical file.
   */
  public static File getCanonicalFile(URL url) {
    if (url == null) {
      return null;
    }
    return URLUtil.getCanonicalFileFromFileUrl(url);
  }

  /**
   * Convert file to URL.
   *
   * @param file the file to convert.
   * @return URL of the file
   * @throws MalformedURLException if an error occurred.
   */
  public static URL toUrl(File file) throws MalformedURLException {
    if (file == null) {
      return null;
    }
    return URLUtil.correct(file);
  }

  /**
   * Convert a list of Files to a list of URLs.
   *
   * @param files Input files.
   * @return List of URLs.
   */
  public static List<URL> toUrls(File[] files) {
    List<URL> urls = new ArrayList<>();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        try {
          // Malformed files are skipped, so the result can be shorter than the input. A null
          // element becomes a null entry.
          urls.add(toUrl(files[i]));
        } catch (MalformedURLException e) {
          // ignored
        }
      }
    }
    return urls;
  }

  /**
   * Check if URL exists.
   *
   * @param url URL to check.
   * @return true if resource exists.
   */
  public static boolean resourceExists(URL url) {
    if (url == null) {
      return false;
    }
    try {
      // Any IOException while checking counts as the resource not existing.
      ResourceUtil.checkResourceExists(url, true);
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Check if URL represents a directory or a file.
   *
   * @param url to check.
   *
   * @return True if definitely a folder URL.
   */
  public static boolean isDirectoryUrl(URL url) {
    // The check is purely textual, so a directory URL without a trailing "/" returns false.
    return url != null && url.toExternalForm().endsWith("/");
  }

  /**
   * Check if the path ends with '/' and add it if not.
   *
   * @param path Path to check.
   * @return The path ending with a '\' or '/'.
   */
  public static String withTrailingSlash(String path) {
    if (path == null || path.isEmpty()) {
      return path;
    }
    char lastChar = path.charAt(path.length() - 1);
    // Either separator counts as trailing. For example, "a/b" becomes "a/b/" and "a\b\" is
    // returned unchanged.
    if (lastChar == '/' || lastChar == '\\') {
      return path;
    }
    return path + "/";
  }

  /**
   * Check if the url path ends with '/' and add it if not.
   *
   * @param url Initial url.
   * @return URL ending with slash.
   */
  public static URL withTrailingSlashUrl(URL url) {
    if (url == null) {
      return null;
    }
    String path = url.toExternalForm();
    if (path.endsWith("/")) {
      return url;
    }
    try {
      return new URL(path + "/");
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Extract the file name (without directories) from URL.
   *
   * @param url URL to process.
   * @return File name or "" if URL is null.
   */
  public static String getNameWithoutSlash(URL url) {
    if (url == null) {
      return "";
    }
    String extStr = url.toExternalForm();
    // For example, "file:/fw/dita/" gives "dita".
    if (extStr.endsWith("/")) {
      extStr = extStr.substring(0, extStr.length() - 1);
    }
    String fileName = URLUtil.extractFileName(extStr);
    return fileName == null ? "" : fileName;
  }

  /**
   * Check if URL is in Sub URL of parentUrl.
   *
   * @param url URL to check.
   * @param parentUrl Parent URL.
   * @return True if URL is in parentUrl.
   */
  public static boolean isSubUrl(URL url, URL parentUrl) {
    String urlStr = normalizeUrl(url);
    String parentUrlStr = normalizeUrl(parentUrl);
    if (urlStr == null || parentUrlStr == null) {
      return false;
    }
    // Both strings end in "/" so that a parent "file:/a/b" does not match "file:/a/bc". A URL
    // equal to its parent counts as a sub URL.
    if (!parentUrlStr.endsWith("/")) {
      parentUrlStr += "/";
    }
    if (!urlStr.endsWith("/")) {
      urlStr += "/";
    }
    return urlStr.startsWith(parentUrlStr);
  }

  private static String normalizeUrl(URL url) {
    if (url == null) {
      return null;
    }
    url = URLUtil.clearUserInfo(url);
    if (url == null) {
      return null;
    }
    try {
      // Strips user info, resolves "." and ".." segments, and percent-encodes non-ASCII
      // characters, so both sides compare in the same form.
      return url.toURI().normalize().toASCIIString();
    } catch (URISyntaxException e) {
      return null;
    }
  }

}
