/*
 * Wraps java.lang.RuntimePermission, which matches runtime permissions by name, with "*" after a
 * dot standing for all under it.
 */
package ro.dalvetec.security.permission;

/**
 * A runtime permission, by name ("exitVM", "getenv.NAME", "createClassLoader"...).
 */
public final class RuntimePermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param name The name ("*" ending a name stands for all under it).
   */
  public RuntimePermission(String name) {
    super(name, new java.lang.RuntimePermission(name));
  }

  /**
   * Constructor used by the policy files.
   *
   * @param name    The name.
   * @param actions Ignored.
   */
  public RuntimePermission(String name, String actions) {
    // Actions are dropped, so a policy line with actions is still accepted.
    this(name);
  }
}
