/*
 * Keeps permissions of mixed kinds in a list and tests each one in turn. A flag set when an
 * AllPermission is added answers every query without scanning.
 */
package ro.dalvetec.security.permission;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of permissions of any kinds: it grants a permission when one of its permissions implies
 * it, or when it holds an {@link AllPermission}.
 */
public final class Permissions extends PermissionCollection {

  /**
   * The permissions.
   */
  private final List<Permission> permissions = new CopyOnWriteArrayList<Permission>();

  /**
   * <code>true</code> once an AllPermission is added.
   */
  private volatile boolean hasAll;

  @Override
  public void add(Permission permission) {
    // The check happens before the list changes, so a read-only set is never altered.
    if (isReadOnly()) {
      throw new SecurityException("attempt to add a Permission to a readonly Permissions object");
    }
    if (permission instanceof AllPermission) {
      hasAll = true;
    }
    permissions.add(permission);
  }

  @Override
  public boolean implies(Permission permission) {
    // Once set, the flag never clears, since nothing is ever removed.
    if (hasAll) {
      return true;
    }
    // The first permission that implies the query wins. Permission.implies needs the same class,
    // so only same-kind entries can match.
    for (Permission p : permissions) {
      if (p.implies(permission)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Enumeration<Permission> elements() {
    // The enumeration walks a snapshot of the list, so adds made during a walk are not seen.
    return Collections.enumeration(permissions);
  }
}
