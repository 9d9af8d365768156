/*
 * Builds the URL that the browser should use for a resource on the server.
 */
package ro.dalvetec.ecss.webapp;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Turns the URLs of server resources into URLs the browser can load.
 */
public class UrlResolver {
  /**
   * Utility class.
   */
  private UrlResolver() {
  }

  /**
   * @param resource A resource on the server.
   * @param prefix Put before a relative result, like the path the server serves the base
   * from; may be <code>null</code>.
   * @param documentType The document type the resource belongs to, may be <code>null</code>.
   * @param baseUrl The URL the client resolves relative URLs against.
   * @return The resource relative to the base when it is inside it, else its full URL.
   */
  public static String toClientUrl(URL resource, String prefix, DocumentTypePO documentType, URL baseUrl) {
    // A resource inside the folder of the base URL is returned relative to the base, with the
    // prefix in front when one is given; any other resource, or any resource when there is no
    // base, is returned as its full URL.
    String external = resource.toExternalForm();
    if (baseUrl != null) {
      String base = baseUrl.toExternalForm();
      int slash = base.lastIndexOf('/');
      String baseDir = slash != -1 ? base.substring(0, slash + 1) : base;
      if (external.startsWith(baseDir)) {
        // The relative form comes from URLUtil.makeRelative on the base and the resource.
        String relative = URLUtil.makeRelative(baseUrl, resource);
        return prefix != null ? prefix + relative : relative;
      }
    }
    return external;
  }
}
