/*
 * Stands in for the platform information of the AI assistant add-on (an outside service that is
 * not part of this build): the assistant is reported unsupported.
 */
package ro.dalvetec.exml.platform;

/**
 * Platform information.
 */
public class PlatformInfo {
  private PlatformInfo() {
  }

  /**
   * @return <code>true</code>: the AI assistant is not supported here.
   */
  public static boolean isPositronUnsupported() {
    return true;
  }
}
