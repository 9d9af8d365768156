/*
 * Limits the protocols that XML processing in the JVM may use to fetch external DTDs and schemas,
 * through the standard JAXP system properties. Values the host has already set are left unchanged.
 */
package ro.dalvetec.ecss.webapp.security;

/**
 * Sets the XML processing of the web author to refuse what a server must not do for untrusted
 * documents: fetching external DTDs and schemas over other protocols than file, http, https and
 * the archive and jar ones (the JAXP access properties), unless the host set them already.
 */
public final class ExternalAccessProperties {
  /**
   * The protocols documents may load external DTDs and schemas over.
   */
  static final String ALLOWED_PROTOCOLS = "file,http,https,jar,zip";

  /**
   * Holds only a static method, so it is never instantiated.
   */
  private ExternalAccessProperties() {
  }

  /**
   * Sets the access properties not set yet.
   */
  public static void load() {
    // Both properties get the same comma-separated protocol list, in the form JAXP expects for
    // these properties.
    for (String property : new String[] {"javax.xml.accessExternalDTD", "javax.xml.accessExternalSchema"}) {
      // Only unset properties are written, so a value passed on the command line wins. This must
      // run before the XML processors that should obey the limit are created.
      if (System.getProperty(property) == null) {
        System.setProperty(property, ALLOWED_PROTOCOLS);
      }
    }
  }
}
