package ro.dalvetec.security;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;

import ro.dalvetec.original.jre.security.SecurityManagerSingleton;
import ro.dalvetec.security.permission.AllPermission;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.PermissionCollection;
import ro.dalvetec.security.permission.Permissions;

/**
 * Entry point for running code with restricted permissions and for the additional
 * connect, write, thread and URL checks of the sandbox.
 */
public final class Sandbox {

  /**
   * A PermissionCollection for AllPermissions.
   */
  static final class AllPermissionCollection extends PermissionCollection
  {
    /**
     * Becomes true once any AllPermission is added and never goes back to false.
     */
    private boolean all_allowed;
    private AllPermission allPerms;
    
    public AllPermissionCollection()
    {
      allPerms = new AllPermission();
      all_allowed = false;
    }

    @Override
    public void add(Permission permission) {
      // Only AllPermission instances are accepted; anything else is rejected, including null.
      if (!(permission instanceof AllPermission))
        throw new IllegalArgumentException("invalid permission: " +
                                           permission);
      // A read-only collection refuses additions, even of AllPermission.
      if (isReadOnly())
        throw new SecurityException("attempt to add a Permission to a " +
                                    "readonly PermissionCollection");

      // Without synchronization, another thread may briefly still see false. That only denies
      // more, never grants more.
      all_allowed = true; // No sync; staleness OK
    }

    /**
     * Check and see if this set of permissions implies the permissions expressed in "permission".
     * 
     * @param permission the Permission object to compare
     * 
     * @return true if an AllPermission has been added
     */
    @Override
    public boolean implies(Permission permission) {
      // The argument is ignored: once an AllPermission has been added, every permission is
      // implied.
      return all_allowed; // No sync; staleness OK
    }
    
    /**
     * Returns an enumeration of all the Permission objects in the container.
     *
     * @return an enumeration of all the Permissions.
     */
    @Override
    public Enumeration<Permission> elements() {
      return new Enumeration<Permission>() {
        // The flag is read once when the enumeration is created; later adds do not change an
        // existing enumeration.
        private boolean hasMore = all_allowed; // No sync; staleness OK
        
        @Override
        public boolean hasMoreElements()
        {
          return hasMore;
        }

        @Override
        public Permission nextElement()
        {
          // Yields at most one element, always the same allPerms instance.
          hasMore = false;
          return allPerms;
        }
      };
    }
  }

  /**
   * Additional check executed before a connect goes through.
   *
   * @param host The host.
   * @param port The port.
   */
  public static void additionalCheckConnect(final String host, final int port) {
    ConnectionsSandbox.additionalCheckConnect(host, port);
  }

  /**
   * Additional check executed before a file write.
   *
   * @param file The name of the file being written to.
   */
  public static void additionalCheckWrite(final String file) {
    FilesSandbox.additionalCheckWrite(file);
  }

  /**
   * Additional check executed for thread operations.
   *
   * @param group The group being checked.
   */
  public static void additionalCheckThread(final ThreadGroup group) {
    ThreadsSandbox.additionalCheckThread(group);
  }

  /**
   * Additional check executed before a URL connection.
   *
   * @param urlStr The URL to connect to.
   * @param alwaysAskConfirmation True to always ask for confirmation.
   */
  public static void additionalCheckURL(final String urlStr, final boolean alwaysAskConfirmation) {
    ConnectionsSandbox.additionalCheckURL(urlStr, alwaysAskConfirmation);
  }

  /**
   * Creates a context that has all permissions.
   */
  private static AccessControlContext createAllPermsContext() {
    // The context holds only AllPermission, so any check made inside it passes.
    Permissions perms = new Permissions();
    perms.add(new AllPermission());
    AccessControlContext allPermsContext =
      new AccessControlContext(perms);
    return allPermsContext;
  }

  /**
   * Runs the given action with all permissions.
   *
   * @param action The action to run with all permissions.
   * @return The return value of the action.
   * @throws PrivilegedActionException If running the action throws an exception.
   * @see #runWithPerms(PrivilegedExceptionAction, PermissionCollection) for running the action with a specific set of permissions.
   */
  public static <T> T runWithAllPerms(PrivilegedExceptionAction<T> action)
          throws PrivilegedActionException {
    // Unlike the PrivilegedAction overload, this one passes an explicit all-permissions context.
    return AccessController.doPrivileged(action, createAllPermsContext());
  }

  /**
   * Runs the given action with no privileges.
   *
   * @param action The action to run with no privileges.
   * @return The return value of the action.
   * @throws PrivilegedActionException If running the action throws an exception.
   * @see #runWithPerms(PrivilegedExceptionAction, PermissionCollection) for running the action with a specific set of permissions.
   */
  public static <T> T runWithNoPerms(PrivilegedExceptionAction<T> action)
            throws PrivilegedActionException {
    // An empty Permissions object, so every permission check inside the action fails.
    AccessControlContext context = new AccessControlContext(new Permissions());
    return runInContext(action, context);
  }

  /**
   * <p>Runs the given privileged action with a restricted set of permissions.</p>
   *
   * @param action Action to run.
   * @param perms The permissions to restrict the action to.
   *
   * @return The run action.
   * @throws PrivilegedActionException If running the action throws an exception.
   */
  public static <T> T runWithPerms(PrivilegedExceptionAction<T> action,
                                   PermissionCollection perms)
            throws PrivilegedActionException {
    // The elements are copied into a new Permissions, so later additions to the caller's
    // collection do not widen the context.
    Permissions p = new Permissions();

      for (Enumeration<Permission> elements = perms.elements(); elements.hasMoreElements(); ) {
          Permission perm = elements.nextElement();
          p.add(perm);
      }

    AccessControlContext context = new AccessControlContext(p);
    return runInContext(action, context);
  }

  /**
   * <p>Runs the given action with a restricted set of permissions.</p>

   * @param flags The flags with which to restrict the permissions (use PermissionFlags for this)
   * @param action The action to run in the restricted permissions context
   *
   * @return The return value of the action
   * @throws PrivilegedActionException If running the action throws an exception
   */
  public static <T> T runWithPerms(final long flags,
                                    PrivilegedExceptionAction<T> action)
            throws PrivilegedActionException {
     // Example: flags 1 | 512 = 513 grants read and write on all files and nothing else.
     final Permissions perms = getPermissionsFromFlags(flags);
     AccessControlContext context = new AccessControlContext(perms);
     return runInContext(action, context);

  }

  /**
   * Converts flags to Permissions
   *
   * @param flags flags to convert
   * @return Permissions instance
   */
  private static Permissions getPermissionsFromFlags(final long flags) {
    // Must list every key of PERMISSION_BUILDERS; a flag left out here is never granted through
    // runWithPerms(long, ...). Bits outside this list are ignored.
    return DefaultPermissionsFactory.getPermissionsFromFlags(flags, 1L, 512L,
                                                             1024L, 2L,
                                                             128L, 4L,
                                                             8L, 16L,
                                                             32L, 256L,
                                                             4096L, 64L, 2048L);
  }

  /**
   * <p>Runs the given action with all privileges.</p>
   *
   * @param action The action to run with all privileges.
   * @return The return value of the action.
   * @see #runWithPerms(PrivilegedExceptionAction, PermissionCollection) for running the action with a specific set of permissions.
   */
  public static <T> T runWithAllPerms(PrivilegedAction<T> action) {
    // No explicit context is passed here, unlike the PrivilegedExceptionAction overload.
    return AccessController.doPrivileged(action);
  }

  /**
   * Limits the permissions the given privileged action is run with when it runs within a sandbox.
   *
   * @param flags The flags with which to restrict the permissions (use PermissionFlags for this)
   * @param action The action to run in the restricted permissions context
   *
   * @return The return value of the action
   */
  public static <T> T runWithPerms(final long flags,
                                   PrivilegedAction<T> action) {
    final Permissions perms = getPermissionsFromFlags(flags);
    return runInContext(action, new AccessControlContext(perms));

  }

  /**
   * Runs an action with connect confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @see #runInSafeConnectContext(PrivilegedAction)
   * @see #runInSafeConnectContext(PrivilegedExceptionAction)
   * @throws Exception If executing action throws.
   */
  public static <T> T runWithConnectConfirmation(String message, PrivilegedExceptionAction<T> action) throws Exception {
    return ConnectionsSandbox.runWithConnectConfirmation(message, action);
  }

  /**
   * Runs an action with connect confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @see #runInSafeConnectContext(PrivilegedAction)
   * @see #runInSafeConnectContext(PrivilegedExceptionAction)
   */
  public static <T> T runWithConnectConfirmation(String message, PrivilegedAction<T> action) {
    return ConnectionsSandbox.runWithConnectConfirmation(message, action);
  }

  /**
   * Executes the given action in a safe connect context. Connects triggered by it will not be subject to confirm.
   *
   * @param action The action to execute.
   *
   * @return The value produced by the privileged action.
   * @see #runWithConnectConfirmation(String, PrivilegedAction)
   * @see #runWithConnectConfirmation(String, PrivilegedExceptionAction)
   */
  public static <T> T runInSafeConnectContext(final PrivilegedExceptionAction<T> action) throws Exception {
    return ConnectionsSandbox.runInSafeConnectContext(action);
  }

  /**
   * Executes the given action in a safe connect context. Connects triggered by it will not be subject to confirm.
   *
   * @param action The action to execute.
   *
   * @return The value produced by the privileged action.
   * @see #runWithConnectConfirmation(String, PrivilegedAction)
   * @see #runWithConnectConfirmation(String, PrivilegedExceptionAction)
   */
  public static <T> T runInSafeConnectContext(final PrivilegedAction<T> action) {
    return ConnectionsSandbox.runInSafeConnectContext(action);
  }

  /**
   * Runs an action with write confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @throws Exception If executing action throws.
   */
  public static <T> T runWithWriteConfirmation(String message, PrivilegedExceptionAction<T> action) throws Exception {
    return FilesSandbox.runWithWriteConfirmation(message, action);
  }

  /**
   * Runs an action with thread confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @throws Exception If executing action throws.
   */
  public static <T> T runWithThreadConfirmation(String message, PrivilegedExceptionAction<T> action) throws Exception {
    return ThreadsSandbox.runWithThreadConfirmation(message, action);
  }

  /** Disallow instantiation */
  private Sandbox() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Helper method that runs a privileged action in the given access control context.
   *
   * @param <T> The type of the privileged action.
   * @param action The action to be run
   * @param context The access control context in which the action is to be run.
   *
   * @return The return value of the privileged action.
   */
  private static <T> T runInContext(PrivilegedExceptionAction<T> action, AccessControlContext context) throws PrivilegedActionException {
    return AccessController.doPrivileged(action, context);
  }
  
  private static <T> T runInContext(PrivilegedAction<T> action, AccessControlContext context) {
    return AccessController.doPrivileged(action, context);
  }

  /**
   * If inRestrictedContext() is false the optimized implementation can skip permission checks.
   *
   * @return true if the current context is restricted.
   */
  public static boolean inRestrictedContext() {
    // A false result lets the needs*Check methods skip permission checks when scoped enforcement
    // is on.
    return AccessController.hasLimitedContext();
  }

  /** When true, checks may be skipped outside limited contexts if the policy grants all permissions unconditionally. */
  private static volatile boolean scopedEnforcement = false;

  /**
   * is the scoped security manager active?
   *
   * @return whether scoped security manager is active
   */
  public static boolean isScopedEnforcementEnabled() {
    // Both conditions are required: the switch must be on and the policy must grant all
    // permissions unconditionally.
    return scopedEnforcement && PolicyFile.getPolicyFile().grantsAllPermissionUnconditionally();
  }

  /**
   * Allowed only before the security manager is installed; afterwards the setting cannot change.
   */
  public static void configureScopedEnforcement(boolean enable) {
    // Only allowed before the security manager is installed
    if (SecurityManagerSingleton.getSecurityManager() != null) {
      throw new IllegalStateException("Scoped enforcement can only be configured before the SecurityManager is installed.");
    }
    // volatile so that threads reading the flag later see the configured value.
    scopedEnforcement = enable;
  }

  /**
   * Returns true if read needs to be checked.
   * A non-scoped security manager always checks everything.
   * In an unrestricted context we don't need checks.
   * @return if read must be checked
   */
  public static boolean needsReadCheck() {
    // A read check is skipped only when scoped enforcement is on and the context is unrestricted.
    return !Sandbox.isScopedEnforcementEnabled() || Sandbox.inRestrictedContext();
  }

  /**
   * Returns true if write needs to be checked.
   * A non-scoped security manager always checks everything.
   * In an unrestricted context we don't need checks unless there's confirmation flag set.
   * @return if write must be checked
   */
  public static boolean needsWriteCheck() {
    // Even in an unrestricted scoped context, a write is still checked while write confirmation is
    // active, so the confirmation is asked.
    return !Sandbox.isScopedEnforcementEnabled() || Sandbox.inRestrictedContext() || FilesSandbox.shouldAskForWrite();
  }

  /**
   * Returns true if delete needs to be checked.
   * A non-scoped security manager always checks everything.
   * In an unrestricted context delete does not need checks.
   * @return if delete must be checked.
   */
  public static boolean needsDeleteCheck() {
    // Same rule as reads: the check is skipped only when scoped enforcement is on and the context
    // is unrestricted.
    return !Sandbox.isScopedEnforcementEnabled() || Sandbox.inRestrictedContext();
  }

  /**
   * Returns true if a connect check is needed.
   * A non-scoped security manager always checks everything.
   * In an unrestricted context we check only if there's interactive execution.
   * @return if connect must be checked.
   */
  public static boolean needsConnectCheck() {
    // Even in an unrestricted scoped context, a connect is still checked in a sandboxed connect
    // context, so confirmation is asked. The SAFE marker does not force a check.
    return !Sandbox.isScopedEnforcementEnabled() || Sandbox.inRestrictedContext() || ConnectionsSandbox.shouldAskForConnect();
  }

  /**
   * Returns true if a thread check is needed.
   * A non-scoped security manager always checks everything.
   * In an unrestricted context we assume that the thread does not need checks.
   * @return if thread must be checked.
   */
  public static boolean needsThreadCheck() {
    // Same rule as reads: the check is skipped only when scoped enforcement is on and the context
    // is unrestricted.
    return !Sandbox.isScopedEnforcementEnabled() || Sandbox.inRestrictedContext();
  }
}
