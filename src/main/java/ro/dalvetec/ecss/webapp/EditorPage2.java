package ro.dalvetec.ecss.webapp;

import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.manager.SystemPropertyPermissionChecker;
import ro.dalvetec.security.permission.PropertyPermission;

/**
 * The system property check of the web author's sandbox: untrusted code may read system
 * properties but may not set them, since they are shared by all the sessions of the server.
 */
public class EditorPage2 implements SystemPropertyPermissionChecker {
  @Override
  public void checkProperty(PropertyPermission permission) {
    if (permission.getActions().contains("write")) {
      throw new AccessControlException("Untrusted code may not set the system property " + permission.getName());
    }
  }
}
