package ro.dalvetec.util.editorvars;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.EncryptionServices;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.options.Options;

/**
 * Utility class for user secrets.<br/>
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public final class UserSecretsManager {

  /**
   * Constructor.
   */
  private UserSecretsManager() {
  }
  
  /**
   * Use strong encryption for encrypting a secret.
   * 
   * @param secret The secret.
   * 
   * @return The encrypted secret.
   */
  public static String encryptSecret(String secret) {
    // Null and empty values pass through unencrypted. UserSecretPO.checkValid rejects an empty
    // stored value.
    if (secret != null && !secret.isEmpty()) {
      return EncryptionServices.getStrongEncryptor().encrypt(secret);
    }
    return secret;
  }
  
  /**
   * Use strong encryption for decrypting a secret.
   * 
   * @param secret The secret.
   * 
   * @return The decrypted secret.
   */
  public static String decryptSecret(String secret) {
    // Null and empty values are returned as is, mirroring encryptSecret.
    if (secret != null && !secret.isEmpty()) {
      return EncryptionServices.getStrongEncryptor().decrypt(secret);
    }
    return secret;
  }

  /**
   * @return The secrets defined by the user.
   */
  public static UserSecretPO[] getSecrets() {
    UserSecretPO[] secrets = (UserSecretPO[])Options.getInstance().getObjectArrayProperty(
        "user.secrets", UserSecretPO.class);
    return secrets;
  }
  
  /**
   * Resolve a secret and return its value.
   * @param secretName The secret name.
   * 
   * @return The secret value if the secret name is found or <b>null</b> otherwise.
   */
  public static String resolveSecret(String secretName) {
    UserSecretPO[] secrets = getSecrets();
    // The stored array is expected to be non-null. With duplicate names, the first match wins.
    for (int i = 0; i < secrets.length; i++) {
      UserSecretPO secret = secrets[i];
      if (Equaler.verifyEquals(secret.getName(), secretName)) {
        // Values stay encrypted in the options and are decrypted only here, on lookup.
        return decryptSecret(secret.getEncryptedValue());
      }
    }
    return null;
  }
}
