package ro.dalvetec.security.manager;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.dalvetec.original.jre.security.SecurityManagerSingleton;
import ro.dalvetec.security.PolicyFile;

/**
 * Without the agent (and without leave to attach to itself) the installation is rolled back and
 * security is reported as disabled.
 */
public class SandboxSecurityManagerInstallerTest {

  @Test
  public void testWithoutAgentSecurityStaysDisabled() {
    System.clearProperty("com.valtevik.allow.self.attach");
    try {
      SandboxSecurityManagerInstaller.installSecurityManager();
      assertTrue(SandboxSecurityManagerInstaller.isSecurityDisabled());
      assertNull(SecurityManagerSingleton.getSecurityManager());
    } finally {
      PolicyFile.clearInstance();
    }
  }
}
