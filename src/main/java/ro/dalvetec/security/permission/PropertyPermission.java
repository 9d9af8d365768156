/*
 * Wraps java.util.PropertyPermission, which checks property names and the read and write actions.
 */
package ro.dalvetec.security.permission;

/**
 * Access to a system property: "read", "write" ("*" ending a name stands for all under it).
 */
public final class PropertyPermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param name The target.
   * @param actions The actions.
   */
  public PropertyPermission(String name, String actions) {
    super(name, new java.util.PropertyPermission(name, actions));
  }
}
