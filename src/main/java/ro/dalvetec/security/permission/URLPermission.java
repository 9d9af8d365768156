/*
 * Wraps java.net.URLPermission, which matches URLs, methods and request headers.
 */
package ro.dalvetec.security.permission;

/**
 * Access to a URL: "scheme://authority/path" with "methods:request-headers".
 */
public final class URLPermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param url The target.
   * @param actions The actions.
   */
  public URLPermission(String url, String actions) {
    super(url, new java.net.URLPermission(url, actions));
  }
}
