package ro.dalvetec.security;

import java.net.URL;

/**
 * Thrown when a policy entry refers to a permission that cannot be resolved
 * into the Oxygen permission model.
 */
public class PermissionUnknownException extends Exception {

  /**
   * Changing this value makes previously serialized instances incompatible.
   */
  private static final long serialVersionUID = 3419268622159321705L;
  /** The URL of the policy file containing the unknown permission. */
  private final transient URL policyUrl;
  /** The unknown permission type. */
  private final String permissionType;
  /** The permission name. */
  private final String permissionName;
  /** The permission action list. */
  private final String permissionActions;

  /**
   * Constructor.
   *
   * @param policyUrl Policy file URL.
   * @param permissionType Permission type.
   * @param permissionName Permission name.
   * @param permissionActions Permission actions.
   */
  public PermissionUnknownException(
      final URL policyUrl,
      final String permissionType,
      final String permissionName,
      final String permissionActions) {
    // The cause is null for this constructor.
    this(policyUrl, permissionType, permissionName, permissionActions, null);
  }

  /**
   * Constructor.
   *
   * @param policyUrl Policy file URL.
   * @param permissionType Permission type.
   * @param permissionName Permission name.
   * @param permissionActions Permission actions.
   * @param cause Optional cause.
   */
  public PermissionUnknownException(
      final URL policyUrl,
      final String permissionType,
      final String permissionName,
      final String permissionActions,
      final Throwable cause) {
    // buildMessage is static and uses only the arguments, so it can run before the fields are
    // assigned.
    super(buildMessage(policyUrl, permissionType, permissionName, permissionActions), cause);
    this.policyUrl = policyUrl;
    this.permissionType = permissionType;
    this.permissionName = permissionName;
    this.permissionActions = permissionActions;
  }

  /**
   * Gets the URL of the policy file containing the unknown permission.
   *
   * @return The policy file URL.
   */
  public URL getPolicyUrl() {
    // policyUrl is transient, so it is not serialized and reads as null after deserialization.
    return policyUrl;
  }

  /**
   * Gets the unknown permission type.
   *
   * @return The unknown permission type.
   */
  public String getPermissionType() {
    return permissionType;
  }

  /**
   * Gets the unknown permission name.
   *
   * @return The unknown permission name.
   */
  public String getPermissionName() {
    return permissionName;
  }

  /**
   * Gets the unknown permission actions.
   *
   * @return The unknown permission actions.
   */
  public String getPermissionActions() {
    return permissionActions;
  }

  /** Build the exception message. */
  private static String buildMessage(
      final URL policyUrl,
      final String type,
      final String name,
      final String actions) {
    // A null type prints as "null".
    final StringBuilder message = new StringBuilder("Permission ").append(type);
    // Actions appear only when a name is present. Example: type FooPermission, name "x", actions
    // "read" and no URL give: Permission FooPermission "x", "read" is not one of the permissions
    // supported by the Oxygen Security Manager.
    if (name != null) {
      message.append(" \"").append(name).append('"');
      if (actions != null) {
        message.append(", \"").append(actions).append('"');
      }
    }
    // With a null URL the "from policy file" part is left out.
    if (policyUrl != null) {
      message.append(" from policy file ").append(policyUrl);
    }
    message.append(" is not one of the permissions supported by the Oxygen Security Manager.");
    return message.toString();
  }
}
