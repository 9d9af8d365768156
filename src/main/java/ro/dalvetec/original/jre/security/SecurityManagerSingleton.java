/*
 * Keeps one process-wide SecurityManager in a volatile static field; getSecurityManager returns
 * null until setSecurityManager is called.
 */
package ro.dalvetec.original.jre.security;

/**
 * Holds the current {@link SecurityManager}.
 */
public class SecurityManagerSingleton {
  private static volatile SecurityManager security;

  public static SecurityManager getSecurityManager() {
    return security;
  }

  public static void setSecurityManager(SecurityManager sm) {
    security = sm;
  }
}
