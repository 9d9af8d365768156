package ro.dalvetec.security.manager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.permission.Permission;
import ro.dalvetec.security.permission.PropertyPermission;
import ro.dalvetec.security.permission.URLPermission;

/**
 * Adds per-thread recursion guards, a URL watchdog that ignores JavaFX internals, and system
 * property checks on top of the base manager's checks.
 */
public final class SandboxSecurityManager extends ro.dalvetec.original.jre.security.SecurityManager {

    /**
   * Logger
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SandboxSecurityManager.class.getName());

  /**
   * Is debug enabled
   */
  private static final boolean DEBUG_ENABLED = LOGGER.isDebugEnabled();

  /**
   * The types of checks currently running on each thread.
   */
  private final ThreadLocal<Map<String, Boolean>> checking = ThreadLocal.withInitial(() -> new HashMap<>(2));

  private final SystemPropertyPermissionChecker propertyChecker;

  private final boolean alwaysAskURLConfirmation;

  /**
   * Constructor.
   *
   * @param propertyChecker The checker implementation for system properties.
   * @param alwaysAskURLConfirmation If {@code true} webpage access will always ask for confirmation.
   */
  public SandboxSecurityManager(SystemPropertyPermissionChecker propertyChecker, boolean alwaysAskURLConfirmation) {
    super();
    this.propertyChecker = propertyChecker;
    this.alwaysAskURLConfirmation = alwaysAskURLConfirmation;
  }

  @Override
  public void checkAccess(StackTraceElement[] st, final Thread t) {
    super.checkAccess(st, t);
    // A terminated thread has no group left to confirm.
    if (t.getThreadGroup() != null) {
      Sandbox.additionalCheckThread(t.getThreadGroup());
    }
  }

  @Override
  public void checkAccess(StackTraceElement[] st, final ThreadGroup group) { 
    super.checkAccess(st, group);
    Sandbox.additionalCheckThread(group);
  }

  @Override
  public void checkRead(StackTraceElement[] st, final FileDescriptor fd) {
    // Both checkRead overloads share the "checkRead" key, so any read check started while one is
    // running, by descriptor or by file, is skipped. The nested return leaves the flag set, and
    // only the outer finally clears it.
    if (isAlreadyChecking("checkRead")) { 
      // Skip the recursive check.
      return;
    }
    try {
      super.checkRead(st, fd);
    } finally {
      clearCurrentThreadAsChecking("checkRead");
    }
  }

  @Override
  public void checkRead(StackTraceElement[] st, final String file) {
    if (isAlreadyChecking("checkRead")) { 
      // Skip the recursive check.
      return;
    }
    try {
      super.checkRead(st, file);
    } finally {
      clearCurrentThreadAsChecking("checkRead");
    }
  }

  @Override
  public void checkConnect(StackTraceElement[] st, String host, int port) {
    super.checkConnect(st, host, port);
    Sandbox.additionalCheckConnect(host, port);
  }

  @Override
  public void checkLink(StackTraceElement[] st, String lib) {
    super.checkLink(st, lib);
  }
  
  @Override
  public void checkWrite(StackTraceElement[] st, String file) {
    // The nested call returns before the try, so it cannot clear the flag the outer call still
    // owns.
    if (isAlreadyChecking("checkWrite")) {
      return;
    }
    try {
      super.checkWrite(st, file);
      // Runs only if the base check did not throw. A write checked from inside either call is
      // skipped by the guard.
      Sandbox.additionalCheckWrite(file);
    } finally {
      clearCurrentThreadAsChecking("checkWrite");
    }
  }

  /**
   * Checks access to the URL named by the permission, unless the request comes from JavaFX internals.
   *
   * @param st The stack of the caller.
   * @param perm The URL permission.
   */
  public void checkUrl(StackTraceElement[] st, Permission perm) {
    if (!isJFX(st)) { //Skip JavaFX internal requests.
      //webpage watchdog
      Sandbox.additionalCheckURL(perm.getName(), alwaysAskURLConfirmation);
    }
  }

  /**
   * The nearest frame that is not platform or security layer code decides. A JavaFX frame there
   * skips the URL check. An empty stack never matches.
   */
  private static boolean isJFX(StackTraceElement[] st) {
    for (StackTraceElement e : st) {
      if (isJfxFrame(e.getClassName())) {
        return true;
      }
      if (!isPlatformFrame(e.getClassName())) {
        return false;
      }
    }

    return false;
  }

  private static boolean isPlatformFrame(String className) {
    return className.startsWith("java.")
        || className.startsWith("javax.")
        || className.startsWith("jdk.")
        || className.startsWith("sun.")
        || className.startsWith("com.sun.")
        || className.startsWith("ro.dalvetec.security.")
        || className.startsWith("ro.dalvetec.original.");
  }
  
  private static boolean isJfxFrame(String className) {
    return className.startsWith("javafx.")
        || className.startsWith("com.sun.javafx.")
        || className.startsWith("com.sun.webkit.")
        || className.startsWith("com.sun.media.jfxmedia.");
  }

  @Override
  public void checkPermission(StackTraceElement[] st, Permission perm) {
    if (isAlreadyChecking("checkPermission")) {
      //Prevent recursive permission checks
      return;
    }
    try {
      checkPermissionInternal(st, perm);
    } finally {
      clearCurrentThreadAsChecking("checkPermission");
    }
  }

  /**
   * Check if it is not an infinite loop on checking. Marks the check as running otherwise.
   * @param typeOfCheck Is a key when we check
   * @return {@code true} if this type of check is already running on the current thread.
   */
  private boolean isAlreadyChecking(String typeOfCheck) {
    // Flags are kept per thread, so a check running on one thread never suppresses the same check
    // on another. Marking happens here, so every caller that gets false must clear the flag in a
    // finally block.
    if (Boolean.TRUE.equals(this.checking.get().getOrDefault(typeOfCheck, Boolean.FALSE))) {
      LOGGER.debug("Already checking {}, ignoring current check.", typeOfCheck);
      return true;
    }
    this.checking.get().put(typeOfCheck, Boolean.TRUE);
    return false;
  }

  /**
   * Clear the context for the current thread and type of check
   * @param typeOfCheck Is the type of check
   */
  private void clearCurrentThreadAsChecking(String typeOfCheck) {
    this.checking.get().remove(typeOfCheck);
  }

  /**
   * Thread depth level for debugging purposes.
   */
  private static final ThreadLocal<Integer> THREAD_DEPTH = ThreadLocal.withInitial(() -> 0);
  /**
   * Limit in thread depth level. If we exceed this limit then a future StackOverflowError can occur.
   */
  private static final int STACK_OVERFLOW_DEPTH_LIMIT = 1000; 
  
  /**
   * Checks permission, called by {@link #checkPermission(StackTraceElement[], Permission)}.
   */
  private void checkPermissionInternal(StackTraceElement[] st, Permission perm) {
    int depth = 0;
    try {
      depth = increaseCheckPermissionsThreadDepth(perm);
      // The policy check comes first, so a denied permission never reaches the URL watchdog or the
      // property checker.
      super.checkPermission(st, perm);

      String clName = perm.getClass().getName();
      if (perm instanceof URLPermission) {
        checkUrl(st, perm);
      } else if (this.propertyChecker != null
          && clName.equals(PropertyPermission.class.getName())) {
        this.propertyChecker.checkProperty((PropertyPermission) perm);
      }
    } 
      catch (ro.dalvetec.security.AccessControlException ex) {
        LOGGER.debug("Security permission exception: " + ex.getMessage(), ex);
        throw ex;
      }
     finally {
       decreaseCheckPermissionsThreadDepth(depth);
    }
  }

  /**
   * Increase the thread level when we check permissions and log a debug message.
   *
   * @param perm Is the permission that is checked.
   * @return The depth when increased if the debug is enabled.
   */
  private static int increaseCheckPermissionsThreadDepth(Permission perm) {
    // Counting happens only with debug logging on. Otherwise 0 is returned and the decrease does
    // nothing. Crossing the limit only logs and never denies.
    int depth = 0; 
    if (DEBUG_ENABLED) {
      depth = THREAD_DEPTH.get();
      depth++;
      THREAD_DEPTH.set(depth);
      if (depth > STACK_OVERFLOW_DEPTH_LIMIT) {
        //For the moment just log the event we exceed the limit.
        LOGGER.debug("Probably a future StackOverflowException will occur. Requesting perm " + perm 
            + ". Partial stack trace:", new Exception());
      }
    }
    return depth;
  }

  /**
   * Decrease the thread level when we check permissions
   *
   * @param depth Is the depth when increased if the debug is enabled.
   */
  private static void decreaseCheckPermissionsThreadDepth(int depth) {
    if (DEBUG_ENABLED) {
      // Restores the value from before the matching increase, for example 3 back to 2, without
      // rereading the thread-local.
      depth = depth - 1;
      THREAD_DEPTH.set(depth);
    }
  }

  /**
   * Checks the permission to access the URL with the given method.
   * See {@link Sandbox#additionalCheckURL(String, boolean)}.
   *
   * @throws IOException The permission cannot be created or the access is denied.
   */
  public void checkURLPermission(StackTraceElement[] stack, final String method, final URL url) throws IOException {
    String urlString = clearUserInfo(url).toExternalForm();

    Permission perm;
    try {
      perm = new URLPermission(urlString, method);
    } catch (IllegalArgumentException ex) {
      // Wrapped so callers opening URLs see a malformed permission as an I/O failure.
      throw new IOException("Cannot check URL permission for host \"" + url.getHost() + "\": " + ex.getMessage(), ex);
    }

    try {
      checkPermission(stack, perm);
    } catch (ro.dalvetec.security.AccessControlException ex) {
      // A denial also surfaces as an IOException, keeping the original exception as its cause.
      throw new IOException(ex.getMessage(), ex);
    }
  }

  /**
   * Remove the user information from an URL
   *
   * @param url Is the URL considered for cleaning.
   * @return The same URL but a new instance with the user information cleared.
   */
  private static URL clearUserInfo(URL url) {
    try {
      // A port of -1 from getPort() leaves the port undefined in the rebuilt URI.
      return new URI(
        url.getProtocol(),
        null, // user info
        url.getHost(),
        url.getPort(),
        url.getPath(),
        url.getQuery(),
        null). // remove #...
        toURL();
    } catch (MalformedURLException | URISyntaxException e) {
      // On a conversion failure the URL is used unchanged, user info included.
      return url;
    }
  }
}
