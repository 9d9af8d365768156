/*
 * Two checks of the sandbox manager in the test JVM itself, without the agent. With self-attach
 * not allowed, installation leaves no security manager in place and reports security as disabled.
 * A URL opened by plugin code running under JavaFX code is still checked against the host checker.
 */
package ro.dalvetec.security.manager;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.dalvetec.original.jre.security.SecurityManagerSingleton;
import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.PolicyFile;
import ro.dalvetec.security.permission.URLPermission;

/**
 * Without the agent (and without leave to attach to itself) the installation is rolled back and
 * security is reported as disabled.
 */
public class SandboxSecurityManagerInstallerTest {

  @Test
  public void testWithoutAgentSecurityStaysDisabled() {
    // Clearing the property keeps this run from allowing self-attach; the finally clears the
    // shared policy instance that installation may have loaded.
    System.clearProperty("com.valtevik.allow.self.attach");
    try {
      SandboxSecurityManagerInstaller.installSecurityManager();
      assertTrue(SandboxSecurityManagerInstaller.isSecurityDisabled());
      assertNull(SecurityManagerSingleton.getSecurityManager());
    } finally {
      PolicyFile.clearInstance();
    }
  }

  @Test
  public void testUrlOpenedByCodeCalledFromJavaFxIsChecked() {
    // Frames are innermost first, as in a Throwable stack trace: URL.openConnection is called from
    // plug.Handler, which is called from the JavaFX PlatformImpl.run.
    StackTraceElement[] stack = {
        new StackTraceElement("java.net.URL", "openConnection", null, -1),
        new StackTraceElement("plug.Handler", "handle", null, -1),
        new StackTraceElement("com.sun.javafx.application.PlatformImpl", "run", null, -1)};
    // The default checker trusts no host, so a URL check that runs refuses.
    assertThrows(AccessControlException.class, () -> new SandboxSecurityManager(null, true)
        .checkUrl(stack, new URLPermission("http://h.test/x", "GET")));
  }
}
