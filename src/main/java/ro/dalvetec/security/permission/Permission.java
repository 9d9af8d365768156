/*
 * Defines the base permission: a name plus an optional JDK permission, the delegate, which does
 * all name and action matching. Each subclass only picks the JDK class to build. implies, equals
 * and hashCode compare exact classes, so permissions of different kinds never imply each other;
 * only AllPermission overrides this.
 */
package ro.dalvetec.security.permission;

import java.io.Serializable;
import java.util.Objects;

/**
 * A permission of the security manager of the application: a name, actions, and what it
 * implies. The concrete permissions follow the JDK permissions of the same names and hand the
 * matching of names and actions to them.
 */
public abstract class Permission implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The name.
   */
  private final String name;

  /**
   * The JDK permission that matches names and actions, <code>null</code> for none.
   */
  protected final java.security.Permission delegate;

  /**
   * Constructor.
   *
   * @param name     The name.
   * @param delegate The JDK permission that matches names and actions, may be <code>null</code>.
   */
  protected Permission(String name, java.security.Permission delegate) {
    this.name = name;
    this.delegate = delegate;
  }

  /**
   * @return The name.
   */
  public final String getName() {
    return name;
  }

  /**
   * @return The actions, in canonical form; empty for none.
   */
  public String getActions() {
    // With no delegate the actions are empty, never null.
    return delegate != null ? delegate.getActions() : "";
  }

  /**
   * @param permission Another permission.
   * @return <code>true</code> if holding this permission grants the other one.
   */
  public boolean implies(Permission permission) {
    // Both sides must be of exactly the same class and this side must have a delegate, and the JDK
    // delegate then decides. For example, FilePermission("/a/-", "read,write") implies
    // FilePermission("/a/b", "read"), but it never implies a SocketPermission.
    return permission != null && permission.getClass() == getClass() && delegate != null
        && delegate.implies(permission.delegate);
  }

  /**
   * @return A collection suited to this kind of permission, <code>null</code> for the default one.
   */
  public PermissionCollection newPermissionCollection() {
    // Permissions never calls this, so a subclass overriding it has no effect there.
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    Permission other = (Permission) obj;
    // Equality uses the name and canonical actions, not the delegate objects, so "write,read" and
    // "read,write" built by the same JDK class compare equal.
    return Objects.equals(name, other.name) && Objects.equals(getActions(), other.getActions());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass().getName(), name, getActions());
  }

  @Override
  public String toString() {
    String actions = getActions();
    // For example, a PropertyPermission for user.home with read prints
    // ("ro.dalvetec.security.permission.PropertyPermission" "user.home" "read"); empty actions are
    // left out.
    return "(\"" + getClass().getName() + "\" \"" + name + "\""
        + (actions == null || actions.isEmpty() ? "" : " \"" + actions + "\"") + ")";
  }
}
