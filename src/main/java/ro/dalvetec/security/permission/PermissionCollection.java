/*
 * Holds a set of permissions for subclasses that supply storage and matching, and keeps a one-way
 * read-only flag.
 */
package ro.dalvetec.security.permission;

import java.util.Enumeration;

/**
 * A set of permissions, which may be made read-only.
 */
public abstract class PermissionCollection {

  /**
   * <code>true</code> once made read-only.
   */
  private volatile boolean readOnly;

  /**
   * Adds a permission.
   *
   * @param permission The permission.
   * @throws SecurityException When the collection is read-only.
   */
  public abstract void add(Permission permission);

  /**
   * @param permission A permission.
   * @return <code>true</code> if the collection grants it.
   */
  public abstract boolean implies(Permission permission);

  /**
   * @return The permissions of the collection.
   */
  public abstract Enumeration<Permission> elements();

  /**
   * Makes the collection read-only: later adds are refused.
   */
  public void setReadOnly() {
    // Only the flag is set here, and the flag cannot be cleared. Refusing adds is up to each
    // subclass's add, as Permissions does.
    readOnly = true;
  }

  /**
   * @return <code>true</code> if the collection is read-only.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public String toString() {
    // Lists each permission on its own line between parentheses, after Object's class name and
    // hash.
    StringBuilder sb = new StringBuilder(super.toString()).append(" (\n");
    for (Enumeration<Permission> e = elements(); e.hasMoreElements();) {
      sb.append(' ').append(e.nextElement()).append('\n');
    }
    return sb.append(")\n").toString();
  }
}
