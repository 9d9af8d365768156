package ro.dalvetec.security.manager;

import ro.dalvetec.security.permission.PropertyPermission;

/**
 * Called only for permissions whose class is exactly PropertyPermission, after the policy check
 * passed.
 */
public interface SystemPropertyPermissionChecker {
  /**
   * Checks if the property can be set, otherwise throws an exception.
   *
   * @param permission Is the permission for the property.
   *
   * @throws ro.dalvetec.security.AccessControlException Throws an exception if the property update is not allowed.
   */
  void checkProperty(PropertyPermission permission);
}
