/*
 * Keeps one randomly generated 128 bit AES key for the running program, made on the first
 * getInstance call. The key lives in this object only, so each start of the program gets a new
 * one.
 */
package ro.dalvetec.basic.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The key the program encrypts its confidential temporary data with: an AES key made for the
 * running program on first use.
 */
public final class EncryptionKey {
  private static EncryptionKey instance;

  private final SecretKey key;

  private EncryptionKey() {
    try {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128);
      key = generator.generateKey();
    } catch (NoSuchAlgorithmException e) {
      // A missing AES generator is turned into an unchecked exception, so getInstance declares no
      // checked one.
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return The key of the running program.
   */
  public static synchronized EncryptionKey getInstance() {
    // Synchronized so that threads racing on first use all get the same key.
    if (instance == null) {
      instance = new EncryptionKey();
    }
    return instance;
  }

  /**
   * @return The secret key.
   */
  public SecretKey getKey() {
    return key;
  }
}
