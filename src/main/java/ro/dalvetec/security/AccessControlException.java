package ro.dalvetec.security;

import java.security.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This exception is thrown by the security manager to indicate that access is denied.
 */
public class AccessControlException extends java.security.AccessControlException {
  private static final Logger LOGGER = LoggerFactory.getLogger(AccessControlException.class.getName());

  public AccessControlException(String s) {
    super(s);
  }

  /**
   * Always returns null and logs a warning.
   */
  @Override
  public Permission getPermission() {
    // Logged on every call, because callers always get null rather than the denied permission.
    LOGGER.warn("AccessControlException.getPermission() always returns null under the Oxygen Security Manager.");
    return null;
  }
}
