/*
 * Writes a policy file with one grant to a temporary folder, loads it as the shared policy
 * instance and queries it with two code sources. The grant applies only to code whose location
 * lies under the granted code base, and only for the granted path and action. The policy instance
 * is static, so clearing it after each test keeps this test's policy from reaching other tests.
 */
package ro.dalvetec.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.cert.Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.security.permission.FilePermission;

/**
 * A code-base grant applies only to the code under its code base; the permissions imply by name
 * and action.
 */
public class PolicyFileTest {

  @AfterEach
  public void clear() {
    PolicyFile.clearInstance();
  }

  @Test
  public void testCodeBaseGrant(@TempDir Path dir) throws Exception {
    File policy = dir.resolve("p.policy").toFile();
    Files.write(policy.toPath(), ("// test policy\n"
        + "grant codeBase \"file:/srv/t/-\" {\n"
        + "  permission ro.dalvetec.security.permission.FilePermission \"/srv/t/-\", \"read\";\n"
        + "};\n").getBytes(StandardCharsets.UTF_8));
    // refreshInstance must run before getPolicyFile so that the returned instance has parsed this
    // file; the trailing "-" in the code base and in the path covers everything below the folder,
    // as the probe jar and a.txt show.
    PolicyFile.refreshInstance(policy.toURI().toURL());
    PolicyFile p = PolicyFile.getPolicyFile();

    CodeSource probe = new CodeSource(new URL("file:/srv/t/probe.jar"), (Certificate[]) null);
    CodeSource other = new CodeSource(new URL("file:/opt/other.jar"), (Certificate[]) null);
    assertTrue(p.implies(probe, new FilePermission("/srv/t/a.txt", "read")));
    assertFalse(p.implies(probe, new FilePermission("/srv/t/a.txt", "write")));
    assertFalse(p.implies(probe, new FilePermission("/etc/hostname", "read")));
    // other.jar lies outside the code base, so even the exact permission that was granted is
    // refused.
    assertFalse(p.implies(other, new FilePermission("/srv/t/a.txt", "read")));
    // One code-base-limited file permission does not count as granting everything.
    assertFalse(p.grantsAllPermissionUnconditionally());
  }
}
