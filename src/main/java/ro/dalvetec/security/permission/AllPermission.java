/*
 * Grants everything. implies answers true for any argument, null included, and Permissions also
 * notices the class on add to shortcut its own checks.
 */
package ro.dalvetec.security.permission;

/**
 * The permission that implies every other permission.
 */
public final class AllPermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public AllPermission() {
    super("<all permissions>", null);
  }

  /**
   * Constructor used by the policy files.
   *
   * @param name    Ignored.
   * @param actions Ignored.
   */
  public AllPermission(String name, String actions) {
    // The name and actions are discarded, so any policy line naming AllPermission gives the same
    // permission.
    this();
  }

  @Override
  public boolean implies(Permission permission) {
    return true;
  }

  @Override
  public String getActions() {
    return "<all actions>";
  }
}
