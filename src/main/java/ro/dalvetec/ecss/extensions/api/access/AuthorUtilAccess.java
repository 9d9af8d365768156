package ro.dalvetec.ecss.extensions.api.access;

import java.net.URL;

/**
 * URL utilities offered to Author extensions.
 */
public interface AuthorUtilAccess {

  /**
   * @param baseURL The base URL.
   * @param childURL The URL to make relative.
   * @return The location of childURL relative to baseURL, or the full childURL when it cannot be
   *         made relative.
   */
  String makeRelative(URL baseURL, URL childURL);
}
