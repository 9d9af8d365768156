/*
 * Stores one encrypted entry in the shared options, then checks that it is decrypted by name, both
 * directly and through the secret function of expandEnvAndSystem.
 */
package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.options.Options;

/**
 * User secrets are kept encrypted in the options and resolved by name.
 */
public class UserSecretsManagerTest {

  @Test
  public void storedSecretIsResolvedByName() {
    String encrypted = UserSecretsManager.encryptSecret("s3");
    assertNotEquals("s3", encrypted);
    // The Options instance is process-wide, so the array is reset in finally to keep the entry
    // from reaching other tests.
    Options.getInstance().setObjectArrayProperty("user.secrets",
        new UserSecretPO[] {new UserSecretPO("token", encrypted)});
    try {
      assertEquals("s3", UserSecretsManager.resolveSecret("token"));
      assertEquals("s3", EditorVariablesBase.expandEnvAndSystem("${secret(token)}"));
      // A name with no stored entry resolves to null.
      assertNull(UserSecretsManager.resolveSecret("other"));
    } finally {
      Options.getInstance().setObjectArrayProperty("user.secrets", new UserSecretPO[0]);
    }
  }
}
