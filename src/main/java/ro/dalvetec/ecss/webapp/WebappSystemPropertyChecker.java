/*
 * Checks system property permissions: setting a property from inside a restricted sandbox context
 * throws AccessControlException, and every other request passes.
 */
package ro.dalvetec.ecss.webapp;

import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.manager.SystemPropertyPermissionChecker;
import ro.dalvetec.security.permission.PropertyPermission;

/**
 * The system property check of the web author's sandbox: untrusted code (code the sandbox runs
 * with a restricted permission set) may read system properties but may not set them, since they
 * are shared by all the sessions of the server. The server's own code sets them.
 */
public class WebappSystemPropertyChecker implements SystemPropertyPermissionChecker {
  @Override
  public void checkProperty(PropertyPermission permission) {
    // The actions text is matched by substring, so "read,write" is rejected and "read" passes;
    // outside a restricted context, writes pass too.
    if (Sandbox.inRestrictedContext() && permission.getActions().contains("write")) {
      throw new AccessControlException("Untrusted code may not set the system property " + permission.getName());
    }
  }
}
