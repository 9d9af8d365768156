/*
 * Turns a possibly relative URI into an absolute URL against an optional base.
 */
package ro.dalvetec.ecss.css;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves the URIs found in documents and stylesheets.
 */
public class URIContent {
  /**
   * Utility class.
   */
  private URIContent() {
  }

  /**
   * @param uri A URI, absolute or relative.
   * @param base The base it is relative to.
   * @return The absolute URL.
   * @throws MalformedURLException When the URI or the base is not valid.
   */
  public static URL getCatalogExpandedURL(String uri, String base) throws MalformedURLException {
    // With no base the URI must be absolute; otherwise "img/a.png" against "file:/d/s.css" gives
    // "file:/d/img/a.png".
    return base == null ? new URL(uri) : new URL(new URL(base), uri);
  }
}
