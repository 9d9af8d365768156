package ro.dalvetec.security;

import java.util.concurrent.atomic.AtomicInteger;

import ro.dalvetec.security.permission.AllPermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.Permissions;

/**
 * Access control context backed by a {@link Permissions} instance.
 */
public final class AccessControlContext {

  private static final AllPermission ALL_PERMISSION = new AllPermission();
  private final Permissions permissions;
  private final boolean allPermissions;
  /**
   * This is a counter, not a flag, so nested enters each need a matching exit before the context
   * stops counting as entered.
   */
  private final AtomicInteger enteredCount = new AtomicInteger();


  public AccessControlContext(Permissions perms) {
    permissions = perms;
    // Computed once here; a null Permissions yields false.
    allPermissions = perms != null && perms.implies(ALL_PERMISSION);
  }

  /**
   * Checks whether the permissions of this context imply the given permission.
   *
   * @param perm the permission to check.
   * @return <code>true</code> if the permission is implied by this context's permissions.
   */
  public boolean implies(Permission perm) {
    return permissions.implies(perm);
  }

  void enter() {
    enteredCount.incrementAndGet();
  }

  void exit() {
    enteredCount.decrementAndGet();
  }

  boolean isEntered() {
    return enteredCount.get() > 0;
  }

  /**
   * Reflects the permissions given at construction.
   */
  boolean hasAllPermissions() {
    return allPermissions;
  }

}
