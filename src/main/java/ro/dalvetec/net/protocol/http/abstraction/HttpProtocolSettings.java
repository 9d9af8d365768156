package ro.dalvetec.net.protocol.http.abstraction;

/**
 * Global switches of the HTTP protocol handling: the alternate security settings and the
 * alternate protocol handler.
 */
public class HttpProtocolSettings {
  /**
   * Whether the alternate security settings are used.
   */
  private static volatile boolean alternateSecurityEnabled = true;
  /**
   * Whether the alternate protocol handling is used.
   */
  private static volatile boolean alternateProtocolHandlingEnabled = true;

  /**
   * Utility class.
   */
  private HttpProtocolSettings() {
  }

  /**
   * @param enabled Whether the alternate security settings are used.
   */
  public static void setAlternateSecurityEnabled(boolean enabled) {
    alternateSecurityEnabled = enabled;
  }

  /**
   * @return Whether the alternate security settings are used.
   */
  public static boolean isAlternateSecurityEnabled() {
    return alternateSecurityEnabled;
  }

  /**
   * @param enabled Whether the alternate protocol handling is used.
   */
  public static void setAlternateProtocolHandlingEnabled(boolean enabled) {
    alternateProtocolHandlingEnabled = enabled;
  }

  /**
   * @return Whether the alternate protocol handling is used.
   */
  public static boolean isAlternateProtocolHandlingEnabled() {
    return alternateProtocolHandlingEnabled;
  }
}
