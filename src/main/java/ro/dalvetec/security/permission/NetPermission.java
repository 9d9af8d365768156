/*
 * Wraps java.net.NetPermission, which matches names, including a trailing wildcard, for implies.
 */
package ro.dalvetec.security.permission;

/**
 * A network permission, by name ("getProxySelector", "getCookieHandler"...).
 */
public final class NetPermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param name The name ("*" ending a name stands for all under it).
   */
  public NetPermission(String name) {
    super(name, new java.net.NetPermission(name));
  }

  /**
   * Constructor used by the policy files.
   *
   * @param name    The name.
   * @param actions Ignored.
   */
  public NetPermission(String name, String actions) {
    // Actions are dropped, so a policy line with actions still builds the same name-only
    // permission.
    this(name);
  }
}
